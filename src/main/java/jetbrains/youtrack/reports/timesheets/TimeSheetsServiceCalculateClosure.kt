package jetbrains.youtrack.reports.timesheets

object TimeSheetsServiceCalculateClosure : (Int) -> Unit {
    override fun invoke(it: Int) {
    }
}
