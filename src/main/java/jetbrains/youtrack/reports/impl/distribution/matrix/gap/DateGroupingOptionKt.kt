/*
 * Creates a property delegate for reports that stores a DateGroupingOption on the report's entity
 * as a to-one link, converting between the plain enum and its persistent constant in both
 * directions. The link name goes into LinkMetaData, and each access resolves it through
 * name(property).
 */
@file:JvmName("DateGroupingOptionKt")

package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.core.persistent.XdDateGroupingOption
import jetbrains.youtrack.reports.impl.gap.Report

import kotlin.reflect.KProperty

import kotlinx.dnq.toXd

fun <Type : Report<*>> Type.dateGroupingOptionDelegate(linkName: String): LinkDelegate<Type, DateGroupingOption> {
    return object : LinkDelegate<Type, DateGroupingOption>(LinkMetaData(linkName)) {
        /**
         * Wraps the linked entity as XdDateGroupingOption and maps it to the enum; a missing link
         * gives null.
         */
        override fun getValue(thisRef: Type, property: KProperty<*>): DateGroupingOption? {
            return DateGroupingOption.fromEntity(
                    thisRef.entity.getLink(name(property))?.toXd<XdDateGroupingOption>()
            )
        }

        override fun setValue(thisRef: Type, property: KProperty<*>, value: DateGroupingOption?) {
            // Links the entity of the value's persistent constant, or passes null when the value
            // is null.
            DirectedAssociationSemantics.setToOne(thisRef.entity, name(property), value?.enumConst?.entity)
        }
    }
}
