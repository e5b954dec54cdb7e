/*
 * Registers the issuesPerAssignee report type and its display-name key for the shared flat export.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import org.springframework.stereotype.Service

@Service
class IssuesPerAssigneeReportRenderingSettings : AbstractFlatDistributionReportRenderingSettings("issuesPerAssignee", "IssuesPerAssignee.Display_Name")
