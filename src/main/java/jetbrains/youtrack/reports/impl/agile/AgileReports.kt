/*
 * Helpers that build issue queries and look up reports for agile boards and their sprints.
 * getSprintBasedQuery builds a search string scoped to one sprint, or to the whole board when
 * sprints are disabled, and can narrow it with a subquery. filterCardSubtasks then trims a
 * sprint's issues according to the board's subtask-hiding setting. canUseTimeTracking checks a
 * board's time field against its projects. reports selects one board's sprint-based reports, which
 * resetAll passes one by one to reportsService.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.containsIssue
import jetbrains.youtrack.agile.persistence.parser.AgileQueryBuilder
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.query.filter

fun getSprintBasedQuery(sprint: XdSprint, subQuery: String?): String {
  // When the board has sprints disabled, the query matches every issue on the board by its name
  // instead of a single sprint.
  val sprintTemplate = if (!sprint.agile.disableSprints) {
    AgileQueryBuilder().appendSprint(sprint).toQuery()
  } else {
    AgileQueryBuilder().appendHasBoard(sprint.agile.name, true).toQuery()
  }
  // A null or empty subQuery returns the template alone. Otherwise a template T and subquery S
  // become "T <LiteralUtils.and> (S)". The parentheses keep an OR inside S from widening the
  // sprint scope.
  return subQuery.isNullOrEmpty().let { if (it) sprintTemplate else "$sprintTemplate ${LiteralUtils.and} ${LiteralUtils.getInParentheses(subQuery)}" }
}

// Drops subtasks whose parent card is in the same sprint and is not shown as a swimlane
fun filterCardSubtasks(issues: XdQuery<XdIssue>, sprint: XdSprint): XdQuery<XdIssue> {
  val agile = sprint.agile
  // If the board does not hide subtasks, the original query is returned untouched and nothing is
  // loaded.
  if (!agile.hideSubtasksOfCards) {
    return issues
  }
  // Loads every issue into memory and rebuilds a query from the kept entities. An issue is dropped
  // only if it has a parent, that parent is in the sprint, and that parent is not a swimlane.
  // Issues without a parent are always kept.
  val list = issues.asIterable().filter { issue ->
    val parent = issue.parent
    !(parent != null && sprint.containsIssue(parent) && !agile.swimlaneSettingsLogic.isSwimlane(parent))
  }.map { it.entity }
  return list.asQuery(XdIssue)
}

/**
 * A null prototype gives false. Only a period-typed field can qualify, and then only if at least
 * one project has time tracking enabled. An empty project list also gives false.
 */
fun XdCustomFieldPrototype?.canUseTimeTracking(agileProjects : Iterable<XdProject>) : Boolean {
  val timeField = this ?: return false
  if(timeField.type == periodFieldType) {
    return agileProjects.any { project ->
      getTimeTrackingSettings(project).enabled
    }
  }
  return false
}

val XdAgile.canUseTimeTracking: Boolean
get() {
  return this.timePrototype.canUseTimeTracking(this.projects.asIterable())
}

fun XdQuery<XdReport<*>>.resetAll() = asSequence().forEach { reportsService.reset(it) }

/**
 * The report type follows doNotUseBurndown: cumulative flow reports when it is set, burndown
 * reports otherwise. Either way, the results are limited to reports whose sprint belongs to this
 * settings' board.
 */
val XdAgileReportSettings.reports: XdQuery<XdReport<*>>
  get() = when {
    doNotUseBurndown -> XdSprintBasedCumulativeFlowReport.filter { report ->
      report.sprint.agile eq agile
    }
    else -> XdSprintBasedBurndownReport.filter { report -> report.sprint.agile eq agile }
  }
