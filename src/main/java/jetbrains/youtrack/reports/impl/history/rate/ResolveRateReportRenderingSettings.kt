/*
 * Registers the resolve-rate export settings as a Spring service under type "ResolveRateReport".
 */
package jetbrains.youtrack.reports.impl.history.rate

import org.springframework.stereotype.Service

@Service
class ResolveRateReportRenderingSettings : RateReportRenderingSettings("ResolveRateReport", "ResolveRate.Display_Name")
