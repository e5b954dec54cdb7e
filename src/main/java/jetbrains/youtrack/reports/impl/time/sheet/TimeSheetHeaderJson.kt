/*
 * Holds one time sheet column: its start and end, spent time and a holiday flag.
 */
package jetbrains.youtrack.reports.impl.time.sheet

class TimeSheetHeaderJson(
  val start: Long,
  val end: Long,
  var spentTime: Int,
  val holiday: Boolean
)
