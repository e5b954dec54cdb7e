package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.reports.impl.time.GroupMetaJson

class TimeSheetGroupJson(
  var name: String,
  var meta: GroupMetaJson?,
  var issueLines: MutableList<TimeSheetLineJson>,
  var userLines: MutableList<TimeSheetLineJson>,
  var lineSpentTime: MutableList<Int>,
  var spentTime: Int
)
