// Stand-in of the YouTrack host for the reports module: a query field in the REST model, and the delegate that keeps one in an entity's field slots.
package jetbrains.charisma.keyword

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import javax.ws.rs.BadRequestException
import kotlinx.dnq.query.asSequence
import kotlin.reflect.KProperty

/**
 * A field: its id is the predefined field's presentation, `prototype:<id>`, `board:<id>`, `link:<link id>` or `workItemAttribute:<id>`.
 * One sent in a request holds only what was sent; [find] gives the field it names, by id or else by name.
 */
open class FilterField(val filterField: IField? = null) : Entity() {
    override val id: String? get() = filterField?.let { idOf(it) } ?: sentValues["id"] as String?
    open val name: String? get() = filterField?.presentation ?: sentValues["name"] as String?
    open val presentation: String? get() = name
    val customFieldPrototype: XdCustomFieldPrototype? get() = (filterField as? PrototypedField)?.prototype

    fun find(): FilterField = FilterField(filterField ?: resolve() ?: throw BadRequestException("Unknown field ${id ?: name}"))

    private fun resolve(): IField? {
        val id = id
        return when {
            id == null -> name?.let { n -> findPredefinedField(n) ?: XdCustomFieldPrototype.all().asSequence().firstOrNull { it.name == n }?.let { PrototypedField(it) } }
            id.startsWith("prototype:") -> PrototypedField(XdCustomFieldPrototype.findById(id.removePrefix("prototype:")))
            id.startsWith("board:") -> BoardField(XdAgile.findById(id.removePrefix("board:")))
            id.startsWith("link:") -> IssueLinkField(id.removePrefix("link:"))
            id.startsWith("workItemAttribute:") -> WorkItemAttributeField(XdWorkItemAttributePrototype.findById(id.removePrefix("workItemAttribute:")))
            else -> findPredefinedField(id)
        }
    }

    companion object {
        fun idOf(field: IField): String = when (field) {
            is PrototypedField -> "prototype:${field.prototype.xdId}"
            is BoardField -> "board:${field.board.xdId}"
            is IssueLinkField -> "link:${field.linkId}"
            is WorkItemAttributeField -> "workItemAttribute:${field.prototype.xdId}"
            else -> field.presentation
        }
    }
}

/** Keeps the field in the entity's slots named by the arguments (see [FilterFieldSupport]). */
class FilterFieldLink(
        private val predefinedFieldPresentation: String?,
        private val customFieldPrototype: String?,
        private val board: String? = null,
        private val issueLinkId: String? = null,
        private val workItemAttributeDBName: String? = null
) : LinkDelegate<DatabaseEntity, FilterField>(LinkMetaData()) {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): FilterField? =
            FilterFieldSupport.INSTANCE.find(thisRef.entity, predefinedFieldPresentation, customFieldPrototype, board, issueLinkId, workItemAttributeDBName)?.let { FilterField(it) }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: FilterField?) =
            FilterFieldSupport.INSTANCE.setField(thisRef.entity, value?.filterField, predefinedFieldPresentation, customFieldPrototype, board, issueLinkId, workItemAttributeDBName)
}
