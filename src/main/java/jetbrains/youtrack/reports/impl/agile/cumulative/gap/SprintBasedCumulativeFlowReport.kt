/*
 * Models a sprint-based cumulative flow report backed by an XdSprintBasedCumulativeFlowReport,
 * adding a sprint link and a stored query to the shared cumulative flow behaviour. The effective
 * query is read from the persisted entity, and data is passed straight through from the parent
 * class.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.agile.sprint.Sprint
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport

open class SprintBasedCumulativeFlowReport : AbstractCumulativeFlowReport() {
    override val xdEntity: XdSprintBasedCumulativeFlowReport by entityDelegate()

    var sprint: Sprint? by directed(Sprint::class.java)

    override var query: String? by string()

    override val effectiveQuery: String?
        get() = xdEntity.effectiveQuery

    override val data: CumulativeFlowReportData?
        get() = super.data

    /**
     * Base fields are copied first, then the sprint.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // A null sprint on the incoming entity stops at the safe call, so find() is called only
        // when a sprint is present.
        apply(that, SprintBasedCumulativeFlowReport::sprint, { it.sprint?.find() })
    }
}
