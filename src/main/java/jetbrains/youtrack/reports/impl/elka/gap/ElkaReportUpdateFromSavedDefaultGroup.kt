/*
 * A function object that saves a default group settings entity as a child of one report.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.youtrack.gaprest.db.util.saveChild

internal class ElkaReportUpdateFromSavedDefaultGroup(
  private val report: ElkaReport
) : (ElkaDefaultGroupSettings) -> ElkaDefaultGroupSettings {
  override fun invoke(it: ElkaDefaultGroupSettings): ElkaDefaultGroupSettings {
    // Passes the report back-reference property to saveChild and returns saveChild's result
    // unchanged.
    return saveChild(it, report, ElkaDefaultGroupSettings::report)
  }
}
