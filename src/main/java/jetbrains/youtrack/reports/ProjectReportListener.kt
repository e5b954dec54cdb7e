/*
 * When a project is deleted, goes through the reports whose projects include it, deleting each
 * report that has it as its only project and detaching it from the rest.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.reports.impl.XdReport

import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size

import org.springframework.stereotype.Component

@Component
class ProjectReportListener : ProjectDeleteHandler {

  override fun handleDelete(project: XdProject) {
    for (report in XdReport.query(
      XdReport<*>::projects contains project).asSequence()
    ) {

      // Since the report contains this project, size 1 means no other project remains; otherwise
      // removal still leaves at least one.
      if (report.projects.size() == 1) {
        report.delete()
      } else {
        report.projects.remove(project)
      }
    }
  }
}
