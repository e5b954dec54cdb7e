/*
 * Registers the rendering settings for the verified distribution report, under its id and
 * display-name key.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import org.springframework.stereotype.Service

@Service
class VerifiedDistributionReportRenderingSettings : AbstractTransitionReportRenderingSettings(
    "verifiedDistribution",
    "VerifiedDistributionReport.Display_Name"
)
