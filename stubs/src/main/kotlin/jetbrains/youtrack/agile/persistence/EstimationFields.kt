// Stand-in of the YouTrack host for the reports module: the fields a board may estimate its cards with.
package jetbrains.youtrack.agile.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.isEstimationField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.asSequence

/** Estimation fields (period, integer, float) attached to every one of the projects that the user can read. */
fun Iterable<XdProject>.getAvailableEstimationFields(user: XdUser): List<XdCustomFieldPrototype> {
    val projects = filter { security.hasPermission(user, Permission.READ_PROJECT_BASIC, it) }
    if (projects.isEmpty()) return emptyList()
    return XdCustomFieldPrototype.all().asSequence()
        .filter { prototype -> prototype.isEstimationField() && projects.all { prototype.getProjectCustomField(it) != null } }
        .sortedBy { it.name }
        .toList()
}
