// Stand-in of the YouTrack host for the reports module: gap delegates and the store of the gap resources, as the host's charisma.main gives them.
package jetbrains.charisma.main

import jetbrains.gap.resource.metadata.StoredPropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty

/** `xdEntity` of a gap entity: its stored entity as the Xd class [T]. */
fun <T : XdEntity> entityDelegate() = ReadOnlyProperty<DatabaseEntity, T> { thisRef, _ -> thisRef.entity.toXd() }

fun long_nullable() = StoredPropertyDelegate<Long?>({ (it as Number).toLong() })

val gapStoreProvider: XodusDatabase get() = XodusDatabase

/** Marks a link whose target is served as a child resource of its owner (e.g. a report's grouping). */
class ChildResourceFactory
