/*
 * Holds one column of a distribution report and builds it from a filter parameter, taking the
 * column's color from the field value that the parameter refers to.
 */
package jetbrains.youtrack.reports.impl.distribution

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.FilterParam
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

data class ColumnJson(
    var displayName: String,
    var queryString: String? = null,
    var size: String = "0",
    var index: Int = 0,
    var naturalSortIndex: Int = 0,
    var colorIndex: Int = 0,
    var avatarUrl: String? = null,
    var userRingId: String? = null,
    var issueId: String? = null
) {
    companion object {
        fun of(
            param: FilterParam,
            queryString: String?,
            displayName: String,
            size: String,
            index: Int,
            avatarUrl: String?,
            userRingId: String?,
            issueId: String?
        ): ColumnJson {
            val issueFieldValue = param.filterField.fieldValue
            // The field value may be a raw store entity, which is wrapped as a typed entity first,
            // or already a typed object; any value that isn't an XdField leaves xdField null.
            val xdField = if (issueFieldValue is Entity) issueFieldValue.toXd<XdEntity>() as? XdField
            else issueFieldValue as? XdField
            // naturalSortIndex keeps its default of 0 here, and colorIndex becomes -1 when no
            // XdField was found.
            return ColumnJson(
                displayName,
                queryString,
                size,
                index,
                colorIndex = xdField?.colorIndex ?: -1,
                avatarUrl = avatarUrl,
                userRingId = userRingId,
                issueId = issueId
            )
        }
    }
}
