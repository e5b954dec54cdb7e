/*
 * Base for time-report calculators that adapts a report into a TimeSheet view. It hands that view
 * to the injected timesheet service, which looks up work items and assigns groups. Both services
 * are set by Spring after construction, so the helpers work only once injection is done. The
 * adapter is rebuilt on each call and reads the report lazily.
 */
package jetbrains.youtrack.reports.impl.time

import java.util.HashMap

import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.ReportsService
import jetbrains.youtrack.reports.timesheets.TimeSheet
import jetbrains.youtrack.reports.timesheets.TimeSheetsService
import jetbrains.youtrack.reports.timesheets.WorkItemWrapper

import kotlin.sequences.Sequence

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery

import jetbrains.youtrack.core.persistent.user.XdUserGroup

import org.springframework.beans.factory.annotation.Autowired

abstract class TimeReportsCalculatorSupport<T : Any, in R : XdAbstractTimeReport<T>> : ReportDataCalculator<T, R> {
    @Autowired lateinit var reportsService: ReportsService
    @Autowired lateinit var timeSheetsService: TimeSheetsService

    /**
     * An extension, so subclasses call it on a report; the caller's security cache map is passed
     * through unchanged, so one map can be reused across calls.
     */
    fun R.getWorkItems(securityCache: HashMap<XdEntity, Boolean>): Sequence<WorkItemWrapper> {
        return timeSheetsService.findWorkItems(this.asTimeSheet(), securityCache)
    }

    /**
     * Builds a fresh TimeSheet adapter on each call rather than reusing one.
     */
    fun groupOf(report: R, item: WorkItemWrapper) = timeSheetsService.groupOf(report.asTimeSheet(), item)

    // Every property reads the report anew on each access
    protected fun R.asTimeSheet(): TimeSheet = object : TimeSheet {

        override val owner get() = this@asTimeSheet.owner
        override val query get() = this@asTimeSheet.query
        override val projects get() = this@asTimeSheet.readableProjects
        override val authors get() = this@asTimeSheet.authors
        // Author groups are always empty here; only the report's authors are exposed.
        override val authorGroups: XdQuery<XdUserGroup> get() = XdUserGroup.emptyQuery()
        override val groupBy get() = this@asTimeSheet.groupBy
        override val groupByPresentation get() = this@asTimeSheet.groupByPresentation
        override val anotherGroupBy get() = this@asTimeSheet.anotherGroupBy
        override val nullWorkType get() = this@asTimeSheet.nullWorkType
        override val workTypes get() = this@asTimeSheet.workTypes
        // The period is resolved against the current clock on every read, so two reads can return
        // different periods.
        override val period get() = this@asTimeSheet.range.getRange(System.currentTimeMillis())
        // Maps each report attribute to a work-item filter lazily, producing a new sequence on
        // every access.
        override val attributesFilters get() = this@asTimeSheet.attributes.asSequence().map { it.asWorkItemFilter() }
        override val groupByWorkAttribute get() = this@asTimeSheet.groupByWorkAttribute

    }
}
