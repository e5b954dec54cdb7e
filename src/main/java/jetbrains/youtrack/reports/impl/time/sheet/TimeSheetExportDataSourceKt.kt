/*
 * Picks a group's label: the linked issue's id and summary, else the linked user's name, else the
 * group's name.
 */
package jetbrains.youtrack.reports.impl.time.sheet

internal val TimeSheetGroupJson.displayName
  get() = meta?.let { gmeta ->
    gmeta.linkedIssue?.let { "${it.idReadable} ${it.summary}" } ?: gmeta.linkedUser?.visibleName
  } ?: name
