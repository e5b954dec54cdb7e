/*
 * Moves report ownership and sharing when users or user groups are merged or deleted. On a user
 * merge, reports the old user owns get a name that doesn't clash with the target's reports and
 * pass to the target, then the old user is replaced by the target in each report's visible and
 * updateable user sets. Group merges make the same swap in the group sets. Deletion runs its own
 * cleanup, then reuses the merge path.
 */
package jetbrains.youtrack.reports.plugin

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.reports.impl.XdReport

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

@Service
class ReportMergeHandler : UserMergeHandler, UserGroupMergeHandler {

  override val priority = 10_000

  override fun userMerged(from: XdUser, into: XdUser) {
    // Holds the lowercased names given out in this call, so that two moved reports with the same
    // name are not both left as they are.
    val used = HashSet<String>()

    val existingReports = XdReport.filter { eq(it.owner, into) }
    XdReport.filter { eq(it.owner, from) }.asSequence().forEach { report ->
      report.name = chooseUniqueName(existingReports, report.name + " (${from.login})", used, report.name)
      // A guest target gets no reports; they are owned by the deleted-user entity instead.
      report.owner = if (into.isGuest) XdDeletedUser.get() else into
    }

    for (report in XdReport.filter { contains(it.visibleToUsers, from) }.asIterable()) {
      report.visibleToUsers.remove(from)
      report.visibleToUsers.add(into)
    }

    for (report in XdReport.filter { contains(it.updateableByUsers, from) }.asIterable()) {
      report.updateableByUsers.remove(from)
      report.updateableByUsers.add(into)
    }
  }

  /*
  * Reports owned by the deleted user and shared with nobody are removed;
  * everything else is handed over to the successor.
  * */
  override fun userDeleted(deleted: XdUser, successor: XdUser) {
    XdReport.filter {
      eq(it.owner, deleted) and
        isEmpty(it.visibleToGroups) and
        isEmpty(it.visibleToUsers)
    }.asSequence().forEach { it.delete() }
    // Unshared reports are removed first, so the merge below never renames or moves them.
    this.userMerged(deleted, successor)
  }

  override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
    for (report in XdReport.filter { contains(it.visibleToGroups, from) }.asIterable()) {
      report.visibleToGroups.remove(from)
      report.visibleToGroups.add(to)
    }
    for (report in XdReport.filter { contains(it.updateableByGroups, from) }.asIterable()) {
      report.updateableByGroups.remove(from)
      report.updateableByGroups.add(to)
    }
  }

  override fun hasUsages(group: XdUserGroup): Boolean {
    // Only visibility counts as a usage; a group found only in updateableByGroups gives false.
    return XdReport.filter { contains(it.visibleToGroups, group) }.isNotEmpty
  }

  override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
    this.groupMerged(deleted, successor)
  }

  /**
   * Keeps currentName unless this call already used it or a target-owned report has it. Otherwise
   * it uses suggestedName, and if that is taken too, currentName plus the current millis. Example:
   * "Bugs" owned by both users becomes "Bugs (login)", or "Bugs <millis>" if that exists.
   */
  private fun chooseUniqueName(query: XdQuery<XdReport<*>>, suggestedName: String, used: MutableSet<String>, currentName: String): String {
    var newName = suggestedName
    if (used.contains(currentName.lowercase()) || query.filter { eq(it.name, currentName) }.isNotEmpty) {
      if (query.filter { eq(it.name, newName) }.isNotEmpty) {
        newName = currentName + " " + System.currentTimeMillis()
      }
    } else {
      newName = currentName
    }
    used.add(newName.lowercase())
    return newName
  }
}
