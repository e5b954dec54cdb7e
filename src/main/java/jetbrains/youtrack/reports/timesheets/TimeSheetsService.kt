/*
 * Builds time-sheet report data from a timesheet definition. issuesOf resolves the query to
 * issues, and findWorkItems collects their work items in the period, then filters them by access,
 * work type, attributes and author. calculate and getGroupOf both map each item to a GroupMeta key
 * through groupOf and create one TimeSheetTempGroup per key in a TreeMap. They then walk the items
 * again through forEachItems, which looks each group up and hands it to an adder. Groups must
 * exist before forEachItems runs, because a missing group throws.
 */
package jetbrains.youtrack.reports.timesheets

import java.util.TreeMap
import java.util.concurrent.atomic.AtomicReference

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.reports.impl.time.filterByAttributes
import jetbrains.youtrack.reports.impl.time.filterByWorkTypes
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetDataJson
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetHeaderJson
import jetbrains.youtrack.reports.impl.time.sheet.XdTimeSheetReportScale
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.toMidnightInUTC
import jetbrains.youtrack.timetracking.workTimeSettings

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.union

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import org.springframework.stereotype.Component

@Component
class TimeSheetsService {
    /**
     * Parses the query against the timesheet's projects, by default in the owner's search context.
     * Any syntax error aborts with ParseErrorException; otherwise the parse result becomes a
     * request whose secure() step is applied before taking issues.
     */
    fun issuesOf(timesheet: TimeSheet, context: ISearchContext = contextFactory.createSearchContext(timesheet.owner)): XdQuery<XdIssue> {
        val result: IssuesParseResult = issueSearchParser.parse(timesheet.projects.asIterable(), timesheet.query, context)

        // syntaxErrors is nullable, and only a non-empty list counts as a failure.
        if (result.syntaxErrors != null && result.syntaxErrors!!.isNotEmpty()) {
            throw ParseErrorException(result.syntaxErrors!!.toList(), context, "Report.query", "Can't parse timesheet query")
        }
        return requestBuilderFactory.newRequestBuilder(result)
                .secure()
                .issues()
    }

    /**
     * The candidate items are the intersection of two queries: work items of the matched issues,
     * and all work items dated inside the period. The caller's securityCache is handed to the
     * access filter, and the result is a lazy sequence, so filtering runs only when it is
     * consumed.
     */
    fun findWorkItems(timeSheet: TimeSheet, securityCache: HashMap<XdEntity, Boolean>): Sequence<WorkItemWrapper> {
        val issues: XdQuery<XdIssue> = issuesOf(timeSheet)
        val issueWorkItem: XdQuery<XdIssueWorkItem> = issues.flatMapDistinct(TimeSheetsServiceFindWorkItemsWorkItemsProperty).filterIsInstance(XdIssueWorkItem)

        val period: DatePeriod = timeSheet.period
        // Both period bounds become midnight-UTC milliseconds, the same conversion periodRange
        // uses.
        val from: Long = period.from.toMidnightInUTC()
        val till: Long = period.to.toMidnightInUTC()
        val itemsInPeriod: XdQuery<XdIssueWorkItem> = XdIssueWorkItem.filter(TimeSheetsServiceFindWorkItemsPeriodFilter(from, till))
        var targetWorkItems = itemsInPeriod.intersect(issueWorkItem)
                .asSequence()
                .filter(TimeSheetsServiceFindWorkItemsAccessFilter(securityCache, timeSheet))

        targetWorkItems = targetWorkItems.filterByWorkTypes(timeSheet.workTypes, timeSheet.nullWorkType)

        targetWorkItems = targetWorkItems.filterByAttributes(timeSheet.attributesFilters)

        val authors = timeSheet.authors
        val authorGroups = timeSheet.authorGroups
        // An all-users group among the author groups disables the author restriction, just as
        // having no authors and no groups does.
        val hasAllUsers = authorGroups.asSequence().any { it.allUsersGroup }
        if (!hasAllUsers && (authors.isNotEmpty() || authorGroups.isNotEmpty())) {
            val allowedUsers = HashSet<EntityId>()
            val notAllowedUsers = HashSet<EntityId>()
            // allUsers is the union of the explicitly listed authors and the members of the listed
            // groups; the two sets start empty on every call.
            val allUsers = authors.union(authorGroups.flatMapDistinct(TimeSheetsServiceFindWorkItemsUsersProperty))

            targetWorkItems = targetWorkItems.filter(TimeSheetsServiceFindWorkItemsAllowedAuthorFilter(allowedUsers, notAllowedUsers, allUsers))
        }

        return targetWorkItems.map(TimeSheetsServiceFindWorkItemsWrapperFactory)
    }

    val TimeSheet.periodRange: Pair<Long, Long>
        get() {
            val from: Long = period.from.toMidnightInUTC()
            val till: Long = period.to.toMidnightInUTC()
            return from to till
        }

    /**
     * Takes the first grouping that is set, in this order: custom field groupBy, then
     * anotherGroupBy values, then groupByPresentation, then groupByWorkAttribute. If groupBy is
     * set but the issue's project has no matching field, or the predefined field is not found, it
     * falls through to NO_GROUPING without trying later options.
     */
    fun groupOf(timeSheet: TimeSheet, item: WorkItemWrapper): GroupMeta {
        val basicDate = ISODateTimeFormat.yearMonthDay()
        val groupBy = timeSheet.groupBy
        if (groupBy != null) {
            val issue = item.attachedIssue
            val field = issue.project.fields
                    .filter(TimeSheetsServiceGroupOfGroupByFieldFilter(timeSheet))
                    .firstOrNull()

            field?.let {
                val fieldValue = groupBy.getValue(issue)
                val valueClass = timeSheet.groupBy?.type?.valueClass

                // Primitive long values are grouped by their UTC calendar day; for example 0L
                // gives "1970-01-01".
                if (valueClass == java.lang.Long.TYPE && fieldValue != null) {
                    val s = basicDate.print(DateTime(fieldValue as Long, DateTimeZone.UTC))
                    return GroupMeta.of(s)
                } else if (field is XdUserProjectCustomField && !field.isMulti && fieldValue != null) {
                    return GroupMeta.of(fieldValue as XdUser)
                } else {
                    val realValue = (fieldValue as? XdEntity)?.entity ?: fieldValue
                    return GroupMeta.of(field.valueRenderer.render(realValue))
                }
            }
        } else if (timeSheet.anotherGroupBy == XdTimeReportGroupType.WORK_TYPE) {
            return GroupMeta.of(item.workItem.type)
        } else if (timeSheet.anotherGroupBy == XdTimeReportGroupType.WORK_AUTHOR) {
            return GroupMeta.of(item.workItem.author)
        } else if (timeSheet.anotherGroupBy == XdTimeReportGroupType.WORK_AUTHOR_AND_DATE) {
            return GroupMeta.of(item.workItem.author, item.workItem.date)
        } else if (timeSheet.anotherGroupBy == XdTimeReportGroupType.PARENT_ISSUE) {
            return GroupMeta.of(item.attachedIssue.parent)
        } else if (timeSheet.groupByPresentation != null) {
            (predefinedFieldService.findPredefinedField(timeSheet.groupByPresentation!!))?.run {
                // Multiple values are joined with single spaces; a null value list gives the group
                // key "".
                val value = getValues(item.attachedIssue, timeSheet.owner, null)?.joinToString(" ", transform = TimeSheetsServiceGroupOfNameProperty) ?: ""
                return GroupMeta.of(value)
            }
        } else if (timeSheet.groupByWorkAttribute != null) {
            val value = timeSheet.groupByWorkAttribute?.getValue(item.workItem)
            return GroupMeta.of(value)
        }

        return GroupMeta.NO_GROUPING
    }


    /**
     * Returns TOO_BIG early if there are more than 366 ticks or 50 or more non-empty groups.
     * Otherwise it reports progress 30 after loading items, fills groups through the adder, and
     * builds one header per tick.
     */
    fun calculate(timeSheet: TimeSheet, maxIssuesCount: Int, cache: HashMap<XdEntity, Boolean>, scale: XdTimeSheetReportScale, onProgress: (Int) -> Unit = TimeSheetsServiceCalculateNoProgress): TimeSheetDataJson {
        val range = timeSheet.periodRange
        val ticks = range.populateTicks(scale)

        // This check runs before any work items are loaded, so an oversized period costs no query.
        if (ticks.size > 366) {
            return TimeSheetDataJson.TOO_BIG
        }

        val workItems = findWorkItems(timeSheet, cache).toList()
        onProgress(30)

        val groups = TreeMap<GroupMeta, TimeSheetTempGroup>()

        val totalSpentTime = AtomicReference<Int?>(0)
        val workItemsSize = workItems.size
        val issuesIds = hashSetOf<String>()
        workItems.forEach {
            val meta = groupOf(timeSheet, it)
            issuesIds.add(it.attachedIssue.xdId)
            // The first item for a key creates its group, and each group gets its own HashSet copy
            // of the timesheet authors.
            groups.getOrPut(meta) { TimeSheetTempGroup(ticks, meta.key, meta, timeSheet.authors.asSequence().toHashSet()) }
        }
        // For example, with maxIssuesCount 100, 100 distinct issues keep the issue view and 101
        // disable it.
        val hasIssueView = issuesIds.size <= maxIssuesCount

        forEachItems(workItems, timeSheet, groups, TimeSheetsServiceCalculateWorkItemAdder(hasIssueView, totalSpentTime, onProgress, workItemsSize))

        val workTimeSettings = workTimeSettings
        // Holidays are flagged only at DAY scale, by checking each tick's start as a work day in
        // UTC.
        val setHoliday = scale == XdTimeSheetReportScale.DAY
        groups.values.forEach {
            // Authors still in unusedAuthors get an empty line, so they are listed in every group
            // that has any lines.
            it.unusedAuthors.forEach { author -> it.usersConsumer.consumeEmptyWork(author) }
        }

        // Groups without lines are dropped before the limit check, so only visible groups count
        // toward the 50.
        val groupValues = groups.values.filter { it.usersConsumer.lines.isNotEmpty() }.map { it.toGroup() }
        if (groupValues.size >= 50) {
            return TimeSheetDataJson.TOO_BIG
        }

        val list = ticks.mapIndexed { index, tick ->
            val spentTime = groupValues.map { it.lineSpentTime[index] }.sum()
            val isHoliday = when {
                setHoliday -> !workTimeSettings.isWorkDay(tick.first, DateTimeZone.UTC)
                else -> false
            }
            TimeSheetHeaderJson(tick.first, tick.second, spentTime, isHoliday)
        }
        return TimeSheetDataJson(false, hasIssueView, list, groupValues, totalSpentTime.get()!!)
    }

    /**
     * Rebuilds every group at DAY scale just as calculate does, with the requested key passed to
     * the adder. It returns the group whose key matched, or null when no item maps to that key. If
     * several metas share the key, the last one seen wins.
     */
    fun getGroupOf(timeSheet: TimeSheet, key: String, cache: HashMap<XdEntity, Boolean>): TimeSheetTempGroup? {
        val workItems = findWorkItems(timeSheet, cache).toList()
        val range = timeSheet.periodRange
        val ticks = range.populateTicks(XdTimeSheetReportScale.DAY)
        val groups = TreeMap<GroupMeta, TimeSheetTempGroup>()

        var meta: GroupMeta? = null

        workItems.forEach {
            val interimMeta = groupOf(timeSheet, it)
            if (interimMeta.key == key) {
                meta = interimMeta
            }

            groups.getOrPut(interimMeta) { TimeSheetTempGroup(ticks, interimMeta.key, interimMeta, timeSheet.authors.asSequence().toHashSet()) }
        }
        forEachItems(workItems, timeSheet, groups, TimeSheetsServiceGetGroupOfWorkItemAdder(key))
        return meta?.let { groups[it] }
    }

    private fun forEachItems(items: List<WorkItemWrapper>, timeSheet: TimeSheet, groups: TreeMap<GroupMeta, TimeSheetTempGroup>, action: (TimeSheetTempGroup, WorkItemWrapper, Int) -> Unit) {
        // With parent-issue grouping, an item whose own issue is some other item's parent goes
        // into that issue's group, not into its own parent's group.
        val isGroupByParent = timeSheet.anotherGroupBy == XdTimeReportGroupType.PARENT_ISSUE
        items.forEachIndexed { index, it ->
            val groupMeta = groupOf(timeSheet, it)
            val group: TimeSheetTempGroup? = if (isGroupByParent) {
                val issue = it.attachedIssue
                val ownMeta = GroupMeta.of(issue)
                groups[ownMeta] ?: groups[groupMeta]
            } else {
                groups[groupMeta]
            }

            // The callers create groups with the same groupOf results, so this lookup should
            // succeed; if it does not, it throws IllegalStateException.
            checkNotNull(group) { "groups should be already created" }
            action(group, it, index)
        }
    }

}

/**
 * Formats the timestamp as yyyy-MM-dd in UTC.
 * It is implemented via org.joda.time.format.ISODateTimeFormat yearMonthDay
 */
val Long.asDateString: String
    /**
     * Gives the Java getter the name asDateString instead of getAsDateString.
     */
    @JvmName("asDateString")
    get() = this.toDateString()

/**
 * For example, 86_400_000L prints "1970-01-02".
 */
fun Long.toDateString(): String =
        ISODateTimeFormat.yearMonthDay().print(DateTime(this, DateTimeZone.UTC))
