// Stand-in of the YouTrack host for the reports module: the gap class of bundle values (enum elements, states, versions).
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class BundleElement : DatabaseEntity() {
    override val xdEntity: XdField by entityDelegate()

    val name: String get() = xdEntity.name
}
