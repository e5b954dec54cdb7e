/*
 * Serializable result of an estimation report: value type, both totals, groups and column names.
 */
package jetbrains.youtrack.reports.impl.estimation

data class EstimationReportDataJson(
        val valueType: String,
        val itemsEstimationSum: String,
        val groupsEstimationSum: String,
        val groups: List<EstimationReportJsonGroup>,
        val fieldNames: List<String>
)
