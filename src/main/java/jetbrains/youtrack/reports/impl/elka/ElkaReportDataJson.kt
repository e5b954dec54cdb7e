/*
 * Holds series names plus per-group results for one calculated report.
 */
package jetbrains.youtrack.reports.impl.elka

data class ElkaReportDataJson(val serieses: List<String>, val groups: List<GroupJson>)
