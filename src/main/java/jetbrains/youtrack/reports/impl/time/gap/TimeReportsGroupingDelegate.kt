/*
 * Stores a time report's grouping directly on the report entity. Reading checks which grouping
 * links or property are set and wraps that same entity as a field-based or work-item-based
 * grouping. Writing clears every grouping slot, then copies the new value in.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import kotlin.reflect.KProperty
import kotlinx.dnq.util.getDBName

class TimeReportsGroupingDelegate<T : DatabaseEntity> :
        LinkDelegate<T, TimeReportsGrouping>(LinkMetaData(childResource = ChildResourceFactory()))
{
    override fun getValue(thisRef: T, property: KProperty<*>): TimeReportsGrouping? {
        thisRef.entity.let { e ->
            when {
                // Field-based slots are checked first, so if both kinds of slot were set,
                // field-based grouping wins.
                e.getLink(XdAbstractTimeReport<*>::groupBy.getDBName()) != null ||
                        e.getProperty(XdAbstractTimeReport<*>::groupByPresentation.getDBName()) != null ||
                        e.getLink(XdAbstractTimeReport<*>::groupByWorkAttribute.getDBName()) != null -> return XodusDatabase.wrap(FieldBasedGrouping::class.java, e)
                e.getLink(XdAbstractTimeReport<*>::anotherGroupBy.getDBName()) != null -> return XodusDatabase.wrap(WorkItemBasedGrouping::class.java, e)
            }
            // Reached only when none of the four grouping slots is set.
            return null
        }
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: TimeReportsGrouping?) {
        thisRef.entity.let { entity ->
            entity.deleteLinks(XdAbstractTimeReport<*>::groupBy.getDBName())
            entity.deleteLinks(XdAbstractTimeReport<*>::anotherGroupBy.getDBName())
            entity.deleteProperty(XdAbstractTimeReport<*>::groupByPresentation.getDBName())
            entity.deleteLinks(XdAbstractTimeReport<*>::groupByWorkAttribute.getDBName())

            // A null value, or any other subtype, writes nothing, which leaves the report
            // ungrouped.
            when(value) {
                is FieldBasedGrouping -> XodusDatabase.wrap(FieldBasedGrouping::class.java, entity).updateFrom(value)
                is WorkItemBasedGrouping -> XodusDatabase.wrap(WorkItemBasedGrouping::class.java, entity).updateFrom(value)
            }
        }

    }
}
