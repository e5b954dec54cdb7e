/*
 * Holds one time sheet row: its entity, label, spent and total time, estimate and per-column
 * cells, which can be null.
 */
package jetbrains.youtrack.reports.impl.time.sheet

class TimeSheetLineJson(
  var id: String? = null,
  var entityId: String,
  var avatarUrl: String? = null,
  var presentation: String,
  var spentTime: Int,
  var totalSpentTime: Int? = null,
  var estimation: Int? = null,
  var cells: List<Int?>
)
