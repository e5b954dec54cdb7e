/*
 * Represents one issue row of an estimation group: the issue if it could be exposed, its entity
 * id, its estimation and its field values. Arguments default to null, but `id`, `estimation` and
 * `fieldValues` unwrap with `!!` and throw if their value was not supplied.
 */
package jetbrains.youtrack.reports.impl.estimation.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.ValuePresentation

open class EstimationReportDataItem(
        @JsonIgnore private val _issue: Issue? = null,
        @JsonIgnore private val _issueEntityId: String? = null,
        @JsonIgnore private val _estimation: ValuePresentation? = null,
        @JsonIgnore private val _fieldValues: List<String>? = null
) : Entity() {
    override val id: String
        get() {
            // items without an accessible issue get a "-" prefix
            val prefix = if (this._issue != null) "" else "-"
            // Example: with entity id "abc" the id is "abc" if the issue is present and "-abc" if
            // not, so the two cases never share an id.
            return prefix + this._issueEntityId!!
        }

    val issue: Issue?
        get() = this._issue

    /**
     * Null whenever the issue was not exposed.
     */
    val issueId: String?
        get() = this._issue?.issueId

    val estimation: ValuePresentation
        get() = this._estimation!!

    val fieldValues: List<String>
        get() = this._fieldValues!!

    override fun isAccessible(): Boolean = true
}
