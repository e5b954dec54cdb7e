package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.youtrack.gaprest.db.util.saveChild

internal class ElkaReportUpdateFromResultClosure8x1x1(
  private val report: ElkaReport
) : (ElkaProjectGroupSettings) -> ElkaProjectGroupSettings {
  override fun invoke(it: ElkaProjectGroupSettings): ElkaProjectGroupSettings {
    return saveChild(it, report, projectGroupReportProperty)
  }
}
