/*
 * Registers the flatDistribution report type and its display-name key for the shared flat export.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import org.springframework.stereotype.Service

@Service
class FlatDistributionReportRenderingSettings: AbstractFlatDistributionReportRenderingSettings("flatDistribution", "FlatDistributionReport.Display_Name")
