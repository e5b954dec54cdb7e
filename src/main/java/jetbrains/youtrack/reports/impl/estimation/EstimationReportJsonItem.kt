/*
 * One report row: issue entity id, estimation string and extra column values.
 */
package jetbrains.youtrack.reports.impl.estimation

data class EstimationReportJsonItem(
        val issueEntityId: String,
        val estimation: String,
        val values: List<String> = emptyList()
)
