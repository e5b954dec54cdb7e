/*
 * Keeps Gantt report and capacity settings consistent when a custom field prototype changes type
 * or is replaced across projects. A type change to multi-value unlinks capacity configs from that
 * field. A replacement points the estimation and spent-time fields of the affected reports at the
 * new prototype, then clears spent time whose period type no longer matches estimation.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.emptyQuery
import org.springframework.stereotype.Service

@Service
class GanttReportPrototypeReplaceListener : CustomFieldChangeHandler {
  override fun handleChangeFieldType(field: XdCustomFieldPrototype, oldType: CustomFieldType) {
    if (field.type.isMultiValue) {
      // Only multi-value fields are unlinked from every capacity config that uses them as assignee
      // field.
      XdCapacityConfig.query(XdCapacityConfig::assigneeField eq field).asIterable().forEach {
        it.assigneeField = null
      }
    }
  }

  override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
    // While the prototype is still in use, only reports whose projects all lie within the given projects are affected
    val projectsFilter = if (from.instances.isNotEmpty()) projects else null
    val reports = if (projectsFilter == null) {
      XdGanttReport.all()
    } else {
      val projectsSet = projectsFilter.toSet()
      // A report with no projects passes, since a set contains all of an empty list.
      val reportsByProjects: List<XdGanttReport> = XdGanttReport.all().asIterable().filter {
        report ->
        projectsSet.containsAll(report.projects.toList())
      }
      if (reportsByProjects.isEmpty()) {
        XdGanttReport.emptyQuery()
      } else {
        // The kept reports are wrapped back into a query so the field filters below can run on
        // them.
        XdGanttReport.all().query(IterableDecorator(reportsByProjects.filterNotNull().map { it.entity }))
      }
    }
    reports.filter { it.estimationField eq from }.asSequence().forEach {
      it.estimationField = to
      removeSpentTimeFieldIfItDoesntMatch(it)
    }
    reports.filter { it.spentTimeField eq from }.asSequence().forEach {
      it.spentTimeField = to
      removeSpentTimeFieldIfItDoesntMatch(it)
    }
  }

  private fun removeSpentTimeFieldIfItDoesntMatch(report: XdGanttReport) {
    if (report.spentTimeField != null) {
      val estimationIsPeriod = report.estimationField.type == periodFieldType
      val spentTimeIsPeriod = report.spentTimeField?.type == periodFieldType
      // Example: a period estimation with a non-period spent time differs, so spent time is
      // cleared.
      if (estimationIsPeriod != spentTimeIsPeriod) {
        report.spentTimeField = null
      }
    }
  }
}
