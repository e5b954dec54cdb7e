// Stand-in of the YouTrack host for the reports module: the store's constraint failures.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.entitystore.Entity

open class DataIntegrityViolationException(message: String, val entity: Entity? = null) : RuntimeException(message)

class UserConstraintValidationException(message: String, entity: Entity? = null) : DataIntegrityViolationException(message, entity)

class ConstraintsValidationException(vararg val causes: DataIntegrityViolationException) :
        RuntimeException(causes.joinToString("; ") { it.message ?: "" }, causes.firstOrNull())
