/*
 * Answers permission and group-membership questions for report code by delegating to the security
 * layer and to user entities. isAccessible first looks in a map keyed by entity and operation,
 * then falls back to the security service and passes itself along as the cache.
 */
package jetbrains.youtrack.reports

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.securityService

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty

class ReportsSecurityCache : SecurityCache {

  private val entityCache by lazy { HashMap<Pair<XdEntity, Operation>, Boolean>() }

  fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean {
    return security.hasPermission(user.entity, permission, project.entity)
  }

  fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
    return user.hasPermission(entityType, operation, project)
  }

  fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean {
    return groups.intersect(user.groups).isNotEmpty
  }

  fun isUserInGroups(groups: Iterable<Entity>, user: XdUser): Boolean {
    // The user's groups are loaded once into a set, so each candidate group costs one hash lookup;
    // an empty input gives false.
    val userGroups = user.groups.entityIterable.toSet()
    return groups.any { userGroups.contains(it) }
  }

  override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean {
    val key = xdEntity to operation
    // A stored true or false is returned directly; only a missing key reaches the security
    // service.
    return entityCache[key] ?: securityService.isAccessible(xdEntity, null, operation, user, this)
  }

}
