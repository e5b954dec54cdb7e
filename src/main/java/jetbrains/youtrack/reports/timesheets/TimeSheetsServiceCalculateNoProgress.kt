/*
 * Progress callback that ignores every value it gets, for runs that report no progress.
 */
package jetbrains.youtrack.reports.timesheets

object TimeSheetsServiceCalculateNoProgress : (Int) -> Unit {
    override fun invoke(it: Int) {
    }
}
