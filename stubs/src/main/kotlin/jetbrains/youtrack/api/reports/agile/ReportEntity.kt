// Stand-in of the YouTrack host for the reports module: a report as the host's agile REST sees it.
package jetbrains.youtrack.api.reports.agile

interface ReportEntity
