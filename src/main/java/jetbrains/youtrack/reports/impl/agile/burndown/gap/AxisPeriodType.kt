/*
 * Describes a chart axis whose values are time periods, carrying time-tracking day and week
 * lengths plus localized unit labels for formatting durations.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.l10n.localizer

open class AxisPeriodType() : AxisType(periodFieldType.name) {
  /**
   * Both lengths are read from the provider once, when the axis is constructed.
   */
  val minutesADay = timeTrackingProvider.minutesPerDay
  val daysAWeek = timeTrackingProvider.daysAWeek
  val w = localizer.localizedMsg("TimeTracking.w")
  val d = localizer.localizedMsg("TimeTracking.d")
  val h = localizer.localizedMsg("TimeTracking.h")
  val m = localizer.localizedMsg("TimeTracking.m")
}
