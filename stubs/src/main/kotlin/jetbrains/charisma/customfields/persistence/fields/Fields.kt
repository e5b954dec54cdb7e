// Stand-in of the YouTrack host for the reports module: bundles and their values (bundle elements).
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.*
import kotlinx.dnq.query.XdMutableQuery

class XdFieldBundle<T>(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFieldBundle<*>>("FieldBundle", TransientStoreContainer)

    var name by xdRequiredStringProp()
    val values: XdMutableQuery<XdField> by xdChildren0_N(XdField::bundle)
    val children: XdMutableQuery<XdField> get() = values
}

/** A value of a bundle: an enum element, a version, ... */
open class XdField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdField>("Field", TransientStoreContainer)

    var bundle: XdFieldBundle<*> by xdParent(XdFieldBundle<*>::values)
    var name by xdRequiredStringProp()
    var ordinal by xdIntProp()
    var colorIndex by xdNullableIntProp()

    val presentation: String get() = name
}

/** A value of a state bundle. */
class XdState(entity: Entity) : XdField(entity) {
    companion object : XdNaturalEntityType<XdState>("State", TransientStoreContainer)

    var resolved by xdBooleanProp()

    fun isResolved(): Boolean = resolved
}
