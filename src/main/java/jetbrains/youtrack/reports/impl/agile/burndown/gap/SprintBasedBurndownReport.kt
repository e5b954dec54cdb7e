/*
 * Exposes a sprint-based burndown report as a resource backed by its persistent entity: the
 * y-axis, effective query and data are read through that entity, and updates copy the base fields
 * plus the sprint.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.agile.sprint.Sprint
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.reports.impl.agile.BurndownYAxis
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport

open class SprintBasedBurndownReport : AbstractBurndownReport() {

    override val xdEntity: XdSprintBasedBurndownReport by entityDelegate()

    var sprint by directed(Sprint::class.java)

    /**
     * Wraps the entity's y-axis as a resource on every read, so no wrapped value is kept on this
     * object.
     */
    val yaxis: BurndownYAxis
        get() = XodusDatabase.wrap(BurndownYAxis::class.java, xdEntity.yAxis.entity)

    override var query by string()

    override val effectiveQuery: String?
        get() = xdEntity.effectiveQuery

    override val data: BurndownReportData?
        get() = super.data

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // After the base fields, the sprint is taken from the incoming resource and looked up with
        // find(); a null sprint stays null.
        apply(that, SprintBasedBurndownReport::sprint) { report -> report.sprint?.let { it.find() } }
    }
}
