/*
 * When a sprint's start or finish changes, resets the burndown and cumulative flow reports built
 * for that sprint. Edits to any other sprint property leave those reports untouched.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class AgileReportSprintListener : SelfRegisteredXdListener<XdSprint>() {
  override fun updatedSync(old : XdSprint, current : XdSprint) {
    if (old.hasChanges(XdSprint::start) || old.hasChanges(XdSprint::finish)) {
      // The filter keeps only reports whose sprint is the edited one, so reports for other sprints
      // keep their results.
      XdSprintBasedBurndownReport.filter { it.sprint eq current }.resetAll()
      XdSprintBasedCumulativeFlowReport.filter { it.sprint eq current }.resetAll()
    }
  }
}
