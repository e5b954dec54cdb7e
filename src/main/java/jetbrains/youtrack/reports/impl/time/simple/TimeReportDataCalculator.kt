/*
 * Builds a time report's LoggedWorkJson. It loads the report's work items and creates one group
 * per distinct group key. Each item is added as a LoggedWorkItem to its group while estimations
 * are summed, and the groups are then added in key order. Total spent time is summed once per
 * distinct issue. The report's attached field values are read per issue. Progress goes to 30 after
 * loading, rises to 90 over the items, then ends at 100.
 */
package jetbrains.youtrack.reports.impl.time.simple

import java.util.TreeMap

import jetbrains.charisma.parser.dateFieldService
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkGroup
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.TimeReportsCalculatorSupport
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.reports.impl.valuesOf
import jetbrains.youtrack.reports.timesheets.GroupMeta
import jetbrains.youtrack.reports.timesheets.WorkItemWrapper
import jetbrains.youtrack.reports.timesheets.toDateString
import jetbrains.youtrack.timetracking.persistence.estimateInMinutes
import jetbrains.youtrack.timetracking.persistence.spentTimeInMinutes
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.toList

import org.springframework.stereotype.Service

// Groups the report's work items (as time sheets do) into LoggedWorkJson; the view splits the groups into lines
@Service
class TimeReportDataCalculator : TimeReportsCalculatorSupport<LoggedWorkJson, XdTimeReport>() {
    override val suitableReportTypes = listOf(XdTimeReport)

    override fun calculate(report: XdTimeReport, monitor: ReportCalculationMonitor): LoggedWorkJson {
        // A fresh entity-keyed security cache is used for each run.
        val items = report.getWorkItems(HashMap<XdEntity, Boolean>()).toList()
        monitor.progress = 30

        val json = LoggedWorkJson(0, 0, 0)
        // metas[i] is the group key of items[i]. The indexed loop below relies on this.
        val metas = items.map { groupOf(report, it) }
        val groups = TreeMap<GroupMeta, LoggedWorkGroup>()
        // getOrPut creates one group per distinct key, and the TreeMap keeps the groups in
        // GroupMeta order.
        metas.forEach { meta -> groups.getOrPut(meta) { json.newGroup(meta) } }

        // grouped by parent issue, a parent's own work goes to the parent's group
        val isGroupByParent = report.anotherGroupBy == XdTimeReportGroupType.PARENT_ISSUE
        val issues = LinkedHashMap<String, XdIssue>()
        items.forEachIndexed { index, item ->
            val group = (if (isGroupByParent) groups[GroupMeta.of(item.attachedIssue)] else null) ?: groups.getValue(metas[index])
            val loggedWork = item.toLoggedWorkItem()
            group.addLoggedWork(loggedWork)
            json.estimation = with(json.calculator) { json.estimation plusEstimation loggedWork }
            // Keyed by readable id, so an issue with several work items is kept once, in
            // first-seen order.
            issues[loggedWork.issueId] = item.attachedIssue
            // With 4 items, the 2nd sets 30 + 60*2/4 = 60 and the last sets 90. With no items the
            // loop never runs, so nothing is divided.
            monitor.progress = 30 + 60 * (index + 1) / items.size
        }
        groups.values.forEach { json.addGroup(it) }
        // Summing over distinct issues counts each issue's spent time once, not once per work
        // item. A null spent time counts as 0.
        json.totalSpentTime = issues.values.sumOf { it.spentTimeInMinutes ?: 0 }

        // Attached fields whose field cannot be found are dropped, so the names and per-issue
        // values use the same list.
        val fields = report.attachedFields.toList().mapNotNull { it.findField() }
        json.fieldNames = fields.map { it.presentation }.toMutableList()
        // With no fields, json.issues keeps the value LoggedWorkJson gave it.
        if (fields.isNotEmpty()) {
            val grouping = dateFieldService.createFutureDateGrouping()
            json.issues = issues.map { (id, issue) ->
                val (values, periodValues) = fields.valuesOf(issue, report.owner, grouping)
                IssueMeta(id, values, periodValues)
            }.toMutableList()
        }
        monitor.progress = 100
        return json
    }

    /**
     * All author data goes through the anonymization service. authorId is the xdId for anonymized
     * authors; otherwise it is the Ring id, or the xdId when there is none.
     */
    private fun WorkItemWrapper.toLoggedWorkItem(): LoggedWorkItem {
        val author = workItem.author
        val anonymized = userAnonymizationService.shouldAnonymize(author)
        return LoggedWorkItem(
            workItemId = workItem.xdId,
            description = workItem.text,
            duration = workItem.duration,
            totalSpentTime = attachedIssue.spentTimeInMinutes,
            estimation = attachedIssue.estimateInMinutes ?: 0,
            issueId = attachedIssue.idReadable,
            issueSummary = attachedIssue.summary,
            authorLogin = userAnonymizationService.getLoginOrAnonymize(author),
            authorName = userAnonymizationService.getFullNameOrAnonymize(author),
            authorId = if (anonymized) author.xdId else ringDataStore.getUserRingId(author) ?: author.xdId,
            avatarUrl = userAnonymizationService.getAvatarUrlOrAnonymize(author),
            type = workItem.type?.name,
            date = workItem.date.toDateString()
        )
    }
}
