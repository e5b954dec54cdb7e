package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.youtrack.gaprest.db.util.saveChild

internal class ElkaReportUpdateFromClosure6x1(
  private val report: ElkaReport
) : (ElkaDefaultGroupSettings) -> ElkaDefaultGroupSettings {
  override fun invoke(it: ElkaDefaultGroupSettings): ElkaDefaultGroupSettings {
    return saveChild(it, report, ElkaDefaultGroupSettings::report)
  }
}
