/*
 * Holds one time sheet group: its lines by issue and by user, per-column spent times and a total.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.reports.impl.time.GroupMetaJson

class TimeSheetGroupJson(
  var name: String,
  var meta: GroupMetaJson?,
  var issueLines: List<TimeSheetLineJson>,
  var userLines: List<TimeSheetLineJson>,
  var lineSpentTime: List<Int>,
  var spentTime: Int
)
