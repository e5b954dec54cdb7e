/*
 * Resets the sprint-based cumulative flow reports of a board whenever one of its columns changes.
 * Only changes to the column's field values or ordinal trigger the reset.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdAgileColumn
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class AgileReportColumnListener : SelfRegisteredXdListener<XdAgileColumn>() {
    override fun updatedSync(old: XdAgileColumn, current: XdAgileColumn) {
        // Other column edits leave these reports untouched.
        if(old.hasChanges(XdAgileColumn::fieldValues) || old.hasChanges(XdAgileColumn::ordinal)) {
            val agile =  current.agile
            XdSprintBasedCumulativeFlowReport.filter { eq(it.sprint.agile, agile) }.resetAll()
        }
    }

}
