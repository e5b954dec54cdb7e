// Stand-in of the YouTrack host for the reports module: work item attributes and their values.
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import kotlinx.dnq.*
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence

class XdWorkItemAttributePrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWorkItemAttributePrototype>("WorkItemAttributePrototype", TransientStoreContainer)

    var name by xdRequiredStringProp()
    val values: XdMutableQuery<XdWorkItemAttributeValue> by xdChildren0_N(XdWorkItemAttributeValue::prototype)

    /** The value of this attribute that the work item has, if any. */
    fun getValue(workItem: XdBaseWorkItem): XdWorkItemAttributeValue? =
        workItem.attributeValues.asSequence().firstOrNull { it.prototype == this }
}

class XdWorkItemAttributeValue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWorkItemAttributeValue>("WorkItemAttributeValue", TransientStoreContainer)

    var name by xdRequiredStringProp()
    var prototype: XdWorkItemAttributePrototype by xdParent(XdWorkItemAttributePrototype::values)
}
