/*
 * Holds a whole time sheet report: the period headers, groups of lines and overall spent time,
 * plus size and view flags.
 */
package jetbrains.youtrack.reports.impl.time.sheet

/**
 * Data of a time sheet report.
 */
@Suppress("unused")
class TimeSheetDataJson(
    val tooBig: Boolean = false,
    val hasIssueView: Boolean = true,
    var headers: List<TimeSheetHeaderJson>,
    var groups: List<TimeSheetGroupJson>,
    var spentTime: Int) {

    companion object {
        /**
         * A shared instance that marks an oversized report, with no headers or groups and zero
         * spent time.
         */
        val TOO_BIG = TimeSheetDataJson(tooBig = true, headers = emptyList(), groups = emptyList(), spentTime = 0)
    }
}
