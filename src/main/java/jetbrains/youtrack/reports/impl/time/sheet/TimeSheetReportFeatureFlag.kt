/*
 * Defines a global feature flag for the time sheet report, registered with Spring under its own
 * bean name.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

import org.springframework.stereotype.Service

/**
 * The bean name differs from the flag key passed to the base class.
 */
@Service("timeSheetReportFeatureFlag")
class TimeSheetReportFeatureFlag() : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.timeSheetReport", true) {

  override fun isInternal() = true

  override fun canBeSwitchedOff() = true

  override fun getDisplayedName() = "Time sheet report"

  override fun getDescription() = "Enables Time sheet report"
}
