// Stand-in of the YouTrack host for the reports module: permissions from the data, the logged-in user.
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.*
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter

enum class Permission {
    ADMIN_UPDATE_APP, READ_PROJECT_BASIC, READ_ISSUE, READ_REPORT, CREATE_REPORT, SHARE_REPORT
}

enum class Operation { READ }

/**
 * One permission given to a user or a group (the all-users group gives it to everyone),
 * in one project, or in every project when [project] is null.
 */
class XdPermissionGrant(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPermissionGrant>("PermissionGrant", TransientStoreContainer)

    var permission by xdRequiredStringProp()
    var project by xdLink0_1(XdProject, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var user by xdLink0_1(XdUser, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var group by xdLink0_1(XdUserGroup, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)

    fun appliesTo(user: XdUser) = this.user == user || group?.let { user.isInGroup(it) } == true
}

class Security {
    private fun grants(user: XdUser, permission: Permission): Sequence<XdPermissionGrant> =
            XdPermissionGrant.filter { it.permission eq permission.name }.asSequence().filter { it.appliesTo(user) }

    /** Whether the user has the permission globally or in at least one project. */
    fun hasPermission(user: XdUser, permission: Permission): Boolean =
            user.admin || grants(user, permission).any()

    fun hasPermission(user: XdUser, permission: Permission, project: XdProject?): Boolean =
            user.admin || grants(user, permission).any { it.project == null || it.project == project }

    fun getProjects(user: XdUser, permission: Permission, includeArchived: Boolean): List<XdProject> =
            XdProject.all().asSequence()
                    .filter { (includeArchived || !it.archived) && hasPermission(user, permission, it) }
                    .toList()

    /**
     * A [PerTypeEntitySecurity] bean of the entity's type decides first. Otherwise READ of an issue needs READ_ISSUE
     * in its project, of a project READ_PROJECT_BASIC; other entities are readable.
     */
    fun isAccessible(entity: XdEntity, operation: Operation = Operation.READ, owner: XdUser = loggedInUser): Boolean {
        @Suppress("UNCHECKED_CAST")
        perTypeSecurities().firstOrNull { XdModel.isSubtype(entity.entity.type, it.xdEntityType.entityType) }
                ?.let { return (it as PerTypeEntitySecurity<XdEntity>).isAccessible(entity, operation, owner) }
        return when (entity) {
            is XdIssue -> hasPermission(owner, Permission.READ_ISSUE, entity.project)
            is XdProject -> hasPermission(owner, Permission.READ_PROJECT_BASIC, entity)
            else -> true
        }
    }

    private fun perTypeSecurities(): Collection<PerTypeEntitySecurity<*>> =
            ServiceLocator.applicationContext?.getBeansOfType(PerTypeEntitySecurity::class.java)?.values ?: emptyList()
}

val security = Security()

/** Access rules for the entities of one type, as a Spring bean. */
interface PerTypeEntitySecurity<T : XdEntity> {
    val xdEntityType: XdEntityType<T>
    fun isAccessible(xdEntity: T, operation: Operation, user: XdUser): Boolean
}

fun isAccessible(entity: XdEntity, operation: Operation, user: XdUser = loggedInUser) =
        security.isAccessible(entity, operation, user)

@JvmName("isAccessibleTo")
fun XdEntity.isAccessible(operation: Operation, user: XdUser = loggedInUser) = isAccessible(this, operation, user)

/** The user of the current thread: the principal a job set, else the request's user. */
class PrincipalManager {
    private val requestUser = ThreadLocal<XdUser?>()
    private val serverPrincipal = ThreadLocal<XdUser?>()

    val currentUser: XdUser? get() = serverPrincipal.get() ?: requestUser.get()

    fun setRequestUser(user: XdUser?) = requestUser.set(user)
    fun setTemporaryServerPrincipal(user: XdUser) = serverPrincipal.set(user)
    fun unsetTemporaryServerPrincipal() = serverPrincipal.remove()
}

val principalManager = PrincipalManager()

val loggedInUserOrNull: XdUser? get() = principalManager.currentUser

val loggedInUser: XdUser get() = loggedInUserOrNull ?: throw IllegalStateException("No user is logged in")
