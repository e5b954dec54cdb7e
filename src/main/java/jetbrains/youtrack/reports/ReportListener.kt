/*
 * Schedules report calculation when reports are added or moved into the CALCULATING state, but
 * only once the prefix trees are initialized; events that arrive earlier are dropped, not
 * deferred.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ReportListener : SelfRegisteredXdListener<XdReport<*>>() {

    override val entityType: XdEntityType<XdReport<*>>
        get() = XdReport

    @Autowired
    private lateinit var reportsCalculationService: ReportsCalculationService

    override fun addedSync(added: XdReport<*>) {
        // A report added in the NEW state is skipped; a report added in any other state is
        // scheduled.
        if (prefixTrees.isInited && added.state != XdReportState.NEW) { // until initialization is completed we have to ignore such events
            reportsCalculationService.scheduleCalculation(added)
        }
    }

    /**
     * Only a state change into CALCULATING schedules a calculation; other edits, including edits
     * to a report that is already CALCULATING, do nothing.
     */
    override fun updatedSync(old: XdReport<*>, current: XdReport<*>) {
        if (prefixTrees.isInited &&
            current.hasChanges(XdReport<*>::state) &&
            current.state == XdReportState.CALCULATING
        ) reportsCalculationService.scheduleCalculation(current)
    }
}
