/*
 * Registers the verify-rate export settings as a Spring service under type "VerifyRateReport".
 */
package jetbrains.youtrack.reports.impl.history.rate

import org.springframework.stereotype.Service

@Service
class VerifyRateReportRenderingSettings : RateReportRenderingSettings("VerifyRateReport", "VerifyRate.Display_Name")
