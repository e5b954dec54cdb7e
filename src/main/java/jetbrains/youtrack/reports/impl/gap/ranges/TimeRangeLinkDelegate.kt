/*
 * Exposes a report's time range as a delegated property that is backed by a link on a stored
 * entity. A read resolves the link and hands the entity to TimeRanges, which wraps it in the
 * matching subclass. A write replaces the linked entity. The link name is rangePropertyName when
 * it is given and the Kotlin property name otherwise. targetEntity picks the entity that holds the
 * link and defaults to the report's own entity.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.resource.ChildEntityResourceFactory
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.uniqueId
import jetbrains.youtrack.reports.impl.gap.Report
import kotlin.reflect.KProperty
import kotlinx.dnq.toXd

open class TimeRangeLinkDelegate<T : Report<*>>(
        val rangePropertyName: String? = null,
        val targetEntity: (T) -> Entity = { it.entity }
) : LinkDelegate<T, AbstractTimeRange>(LinkMetaData(null, ChildEntityResourceFactory())) {
    // A missing link raises a LocalizedFieldException instead of returning null, so every
    // successful read yields a range.
    override fun getValue(thisRef: T, property: KProperty<*>): AbstractTimeRange {
        val rangeEntity = targetEntity(thisRef).getLink(rangePropertyName ?: property.name) ?:
                throw LocalizedFieldException(property.name, thisRef.javaClass, messageKey = "TimeRangeDelegate.no_range_defined")

        return TimeRanges.wrapTimeRange(rangeEntity)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: AbstractTimeRange?) {
        val targetEntity = targetEntity(thisRef)
        val rangePropertyNameInTarget = rangePropertyName ?: property.name
        val currentTimeRange = targetEntity.getLink(rangePropertyNameInTarget)?.toXd<XdAbstractTimeRange>()

        // replace the stored range only when it actually changed
        if (currentTimeRange?.uniqueId != value?.uniqueId) {
            // The old range is deleted before relinking, so it is not left detached. For example,
            // with a stored range and a null value the ids differ, so the old range is deleted and
            // the link is cleared. When both are null the ids match and nothing happens.
            currentTimeRange?.delete()
            // value is saved first, and its entity then becomes the single target of the link.
            DirectedAssociationSemantics.setToOne(targetEntity, rangePropertyNameInTarget, value?.save()?.entity)
        }
    }
}
