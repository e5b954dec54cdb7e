/*
 * Turns stored estimation JSON into report values: sums, the value type, field names, and groups
 * of per-issue items. Every getter reads the JSON through `data`, so an instance built without it
 * throws on first use. `groups` looks up each item's issue by entity id on every read. It hides
 * missing or deleted issues, while keeping the raw id for the item.
 */
package jetbrains.youtrack.reports.impl.estimation.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.estimation.EstimationReportDataJson
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.toValuePresentation

open class EstimationReportData(
        @JsonIgnore
        private val _data: EstimationReportDataJson? = null
) : ReportData() {
    private val data: EstimationReportDataJson
        /**
         * Throws NullPointerException when the no-argument default left `_data` null.
         */
        @JsonIgnore get() = _data ?: throw NullPointerException("Not initialized with json data")

    override val id: String
        get() = "estimation_data"

    val itemsEstimationSum: ValuePresentation?
        get() = data.itemsEstimationSum.toValuePresentation(data.valueType, true)

    val groupsEstimationSum: ValuePresentation?
        get() = data.groupsEstimationSum.toValuePresentation(data.valueType, true)

    val valueType: String?
        get() = data.valueType

    val fieldNames: List<String>
        get() = data.fieldNames

    val groups: List<EstimationReportDataGroup>
        get() {
            // Read once so every group and item is converted with the same value type.
            val valueType = data.valueType
            return data.groups.map { group ->
                val issueItems = group.items.map { item ->
                    val foundIssue = XdIssue.tryFindById(item.issueEntityId)
                    // missing or deleted issues are not exposed
                    val deleted = foundIssue?.deleted ?: true
                    // A hidden issue still yields an item; only the issue is null, and the item's
                    // id then gets a prefix.
                    val exposedIssue = if (deleted) null else foundIssue
                    EstimationReportDataItem(
                            exposedIssue?.let { XodusDatabase.wrap(Issue::class.java, it.entity) },
                            item.issueEntityId,
                            item.estimation.toValuePresentation(valueType, true),
                            item.values
                    )
                }
                // The group's own estimation is converted separately from its items' estimations,
                // using the same value type.
                EstimationReportDataGroup(group, issueItems, group.estimation.toValuePresentation(valueType, true))
            }
        }
}
