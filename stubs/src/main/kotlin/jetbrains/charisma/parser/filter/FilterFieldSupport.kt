// Stand-in of the YouTrack host for the reports module: keeps a field in an entity's slots (predefined presentation, prototype, board, issue link).
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.BoardField
import jetbrains.charisma.keyword.IssueLinkField
import jetbrains.charisma.keyword.PredefinedField
import jetbrains.charisma.keyword.PrototypedField
import jetbrains.charisma.keyword.WorkItemAttributeField
import jetbrains.charisma.keyword.findPredefinedField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Each argument names a slot of the entity: a string property for the predefined field presentation,
 * a link to the custom field prototype, a link to the agile board, a string property for the issue link id.
 * The last slot (`other`) is a link to a work item attribute prototype. A null name means the entity has no such slot.
 */
@Component("filterFieldSupport")
class FilterFieldSupport {
    fun find(entity: Entity, predefinedFieldPresentation: String?, customFieldPrototype: String?, board: String?,
             issueLinkId: String?, other: String?): IField? {
        predefinedFieldPresentation?.let { entity.getProperty(it) as String? }?.let { return findPredefinedField(it) }
        customFieldPrototype?.let { entity.getLink(it) }?.let { return PrototypedField(it.toXd()) }
        board?.let { entity.getLink(it) }?.let { return BoardField(it.toXd()) }
        issueLinkId?.let { entity.getProperty(it) as String? }?.let { return IssueLinkField(it) }
        other?.let { entity.getLink(it) }?.let { return WorkItemAttributeField(it.toXd()) }
        return null
    }

    /** Clears every slot, then puts the field into the slot of its kind; fails when the entity has no such slot. */
    fun setField(entity: Entity, field: IField?, predefinedFieldPresentation: String?, customFieldPrototype: String?, board: String?,
                 issueLinkId: String?, other: String?) {
        predefinedFieldPresentation?.let { entity.deleteProperty(it) }
        customFieldPrototype?.let { entity.setLink(it, null) }
        board?.let { entity.setLink(it, null) }
        issueLinkId?.let { entity.deleteProperty(it) }
        other?.let { entity.setLink(it, null) }
        fun slot(name: String?) = name ?: throw IllegalArgumentException("Field $field can't be used here")
        when (field) {
            null -> {}
            is PredefinedField -> entity.setProperty(slot(predefinedFieldPresentation), field.presentation)
            is PrototypedField -> entity.setLink(slot(customFieldPrototype), field.prototype.entity)
            is BoardField -> entity.setLink(slot(board), field.board.entity)
            is IssueLinkField -> entity.setProperty(slot(issueLinkId), field.linkId)
            is WorkItemAttributeField -> entity.setLink(slot(other), field.prototype.entity)
            else -> throw IllegalArgumentException("Unsupported field $field")
        }
    }

    companion object {
        val INSTANCE = FilterFieldSupport()
    }
}
