/*
 * Chart payload: parallel per-day lists, series ids, and period bounds as UTC day starts.
 */
package jetbrains.youtrack.reports.impl.history.rate

data class RateReportDataJson(
        val timestamps: List<Long>,
        val positiveSeries: List<Int>,
        val negativeSeries: List<Int>,
        val positiveSeriesId: String,
        val negativeSeriesId: String,
        val from: Long,
        val to: Long)
