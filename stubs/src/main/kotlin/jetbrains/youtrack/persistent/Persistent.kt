// Stand-in of the YouTrack host for the reports module: persistent helpers (failures, lookups, time zones, access).
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import org.joda.time.DateTimeZone

/** Fails the flush with a message meant for the user. */
fun userFriendlyFail(message: String, entity: XdEntity? = null): Nothing =
        throw ConstraintsValidationException(
                if (entity == null) UserConstraintValidationException(message)
                else UserConstraintValidationException(message, entity.entity))

fun XdUser.timezone(): DateTimeZone = timeZoneId?.let { DateTimeZone.forID(it) } ?: DateTimeZone.UTC

/** The entity of this type with the id, or null when there is none. */
fun <T : XdEntity> XdEntityType<T>.tryFindById(id: String): T? =
        try {
            findById(id)
        } catch (e: RuntimeException) {
            null
        }

@JvmName("tryFindByIdOf")
fun <T : XdEntity> tryFindById(type: XdEntityType<T>, id: String): T? = type.tryFindById(id)

fun XdEntity.isAccessible(operation: Operation, user: XdUser = loggedInUser) = security.isAccessible(this, operation, user)

@JvmName("isAccessibleOf")
fun isAccessible(entity: XdEntity, operation: Operation, user: XdUser = loggedInUser) = entity.isAccessible(operation, user)

/** The project entity under its older package name. */
typealias XdProject = jetbrains.youtrack.core.persistent.issue.XdProject

/** The user that stands for deleted users: made the first time it is asked for. */
object XdDeletedUser {
    private const val LOGIN = "deleted_user"

    fun get(): XdUser = XdUser.all().asSequence().firstOrNull { it.login == LOGIN } ?: XdUser.new { login = LOGIN; fullName = "Deleted user" }
}
