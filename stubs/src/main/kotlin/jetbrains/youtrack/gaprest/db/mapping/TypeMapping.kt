// Stand-in of the YouTrack host for the reports module: which gap class stands for each stored entity type of a family.
package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

interface TypeMapping {
    /** The gap classes a request body's `$type` may name. */
    val allTypes: Set<Class<out DatabaseEntity>>
    val baseEntityType: XdEntityType<*>
    val baseType: Class<out DatabaseEntity>

    fun wrap(it: Entity): DatabaseEntity
}
