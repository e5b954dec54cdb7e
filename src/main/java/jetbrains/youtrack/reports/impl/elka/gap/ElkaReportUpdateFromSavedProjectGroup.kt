/*
 * A function object that saves a project group settings entity as a child of one report.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.youtrack.gaprest.db.util.saveChild

internal class ElkaReportUpdateFromSavedProjectGroup(
  private val report: ElkaReport
) : (ElkaProjectGroupSettings) -> ElkaProjectGroupSettings {
  override fun invoke(it: ElkaProjectGroupSettings): ElkaProjectGroupSettings {
    // Uses the shared projectGroupReportProperty reference as the link back to the report.
    return saveChild(it, report, projectGroupReportProperty)
  }
}
