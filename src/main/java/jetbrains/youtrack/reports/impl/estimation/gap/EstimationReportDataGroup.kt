/*
 * Holds one JSON group with its resolved items and converted estimation, as a read-only entity.
 * The constructor allows nulls, but every getter unwraps with `!!`. An instance must therefore be
 * built with all values before any property is read. Both `id` and `name` come from the group
 * name, so two groups with equal names get equal ids.
 */
package jetbrains.youtrack.reports.impl.estimation.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.estimation.EstimationReportJsonGroup
import jetbrains.youtrack.reports.impl.time.gap.GroupMetaData

open class EstimationReportDataGroup(
        @JsonIgnore val group: EstimationReportJsonGroup? = null,
        @JsonIgnore val items: List<EstimationReportDataItem>? = null,
        @JsonIgnore private val _estimation: ValuePresentation? = null
) : Entity() {
    override val id: String
        get() = group!!.name

    val name: String
        get() = group!!.name

    /**
     * A new GroupMetaData wraps the JSON meta on each read.
     */
    val meta: GroupMetaData
        get() = GroupMetaData(group!!.meta)

    val estimation: ValuePresentation
        get() = _estimation!!

    val issueItems: List<EstimationReportDataItem>
        get() = items!!

    override fun isAccessible(): Boolean = true
}
