/*
 * Builds a property delegate that stores an IssueReportSortOrder on a report's entity as a to-one
 * link. Reading turns the linked entity back into the enum, and writing links the constant's
 * persistent entity.
 */
@file:JvmName("IssueReportSortOrderKt")

package jetbrains.youtrack.reports.impl.gap

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData

import kotlin.reflect.KProperty

fun <T: Report<*>> T.axisSortOrderDelegate(linkName: String) = object : LinkDelegate<T, IssueReportSortOrder>(
    LinkMetaData(linkName)
) {
    operator override fun getValue(thisRef: T, property: KProperty<*>) =
        IssueReportSortOrder.fromEntity(AssociationSemantics.getToOne(thisRef.entity, name(property))!!)

    operator override fun setValue(thisRef: T, property: KProperty<*>, value: IssueReportSortOrder?) =
        DirectedAssociationSemantics.setToOne(thisRef.entity, name(property), value?.getEnumConst())
}
