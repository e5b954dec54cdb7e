/*
 * Defines a global feature flag for time report improvements, registered with Spring as a named
 * service bean.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

import org.springframework.stereotype.Service

@Service("timeReportsImprovementsFeatureFlag")
class TimeReportImprovementsFeatureFlag() : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.timeReportImprovements", true) {

  override fun isInternal() = true

  /**
   * Returning true marks this internal flag as one that may be turned off.
   */
  override fun canBeSwitchedOff() = true

  override fun getDisplayedName() = "Time report improvements"

  override fun getDescription() = "Enables Time report improvements"
}
