/*
 * Registers the interval report rendering settings for the ResolutionTimeReport key as a Spring
 * service.
 */
package jetbrains.youtrack.reports.impl.history.interval

import org.springframework.stereotype.Service

@Service
class ResolutionTimeReportRenderingSettings : IntervalReportRenderingSettings(
    "ResolutionTimeReport",
    "ResolutionTime.Display_Name"
)
