package jetbrains.youtrack.reports.impl.elka.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.elka.GroupJson

// One group (project) of the custom distribution: its name and a count per series
open class DistributionReportDataGroup(@JsonIgnore private val _group: GroupJson? = null) : Entity() {
    /**
     * The id is the group's presentation, so two groups with the same name share an id.
     */
    override val id: String get() = presentation

    val presentation: String get() = group.presentation

    val values: List<Int> get() = group.values

    override fun isAccessible() = true

    private val group: GroupJson
        /**
         * Reading any value of an instance built without json throws NullPointerException.
         */
        @JsonIgnore get() = _group ?: throw NullPointerException("Not initialized with json data")
}
