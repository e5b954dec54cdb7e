/*
 * Persists, in the transient store, which field a report refers to: either a predefined field
 * given by its presentation string or a linked custom field prototype.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.customfields.persistence.FieldProvider
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

abstract class XdFieldProvider(entity: Entity) : XdEntity(entity), FieldProvider {
    /**
     * Entity type named FieldProvider, kept in TransientStoreContainer rather than in the main
     * store.
     */
    companion object : XdNaturalEntityType<XdFieldProvider>("FieldProvider", TransientStoreContainer)

    override var predefinedFieldPresentation by xdStringProp()
    /**
     * Deleting the prototype clears this link instead of deleting the provider, so it can become
     * null.
     */
    override var customFieldPrototype: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    override fun findField(): IField? {
        /**
         * The qualified super call makes the FieldProvider interface's implementation the one that
         * runs.
         */
        return super<FieldProvider>.findField()
    }

}
