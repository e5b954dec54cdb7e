/*
 * Registers rendering settings for the average age report under its display-name key.
 */
package jetbrains.youtrack.reports.impl.history.interval

import org.springframework.stereotype.Service

@Service
class AverageAgeReportRenderingSettings : IntervalReportRenderingSettings("AverageAgeReport", "AverageAge.Display_Name")
