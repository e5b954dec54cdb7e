/*
 * Registers the fix-rate report's rendering key and display-name message key.
 */
package jetbrains.youtrack.reports.impl.history.rate

import org.springframework.stereotype.Service

@Service
class FixRateReportRenderingSettings : RateReportRenderingSettings("FixRateReport", "FixRate.Display_Name")
