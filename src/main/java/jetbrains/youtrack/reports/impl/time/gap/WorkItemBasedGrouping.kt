/*
 * Exposes a time-report grouping whose value is a GroupByTypes link stored in the association
 * named after XdAbstractTimeReport's anotherGroupBy property. The field delegate reads and writes
 * that to-one association directly on the backing entity, converting stored entities to
 * GroupByTypes on read. The grouping's id comes from the linked value, and updateFrom copies the
 * link from another resource entity.
 */
package jetbrains.youtrack.reports.impl.time.gap

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.kt
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType
import kotlin.reflect.KProperty

class WorkItemBasedGrouping : TimeReportsGrouping() {
    var field: GroupByTypes? by nullableDelegate {
        // The link metadata is built from the database name of anotherGroupBy, so this field maps
        // onto that stored association.
        val data = LinkMetaData(
                XdAbstractTimeReport<*>::anotherGroupBy.getDBName(XdAbstractTimeReport::class.getEntityType()))
        object : LinkDelegate<WorkItemBasedGrouping, GroupByTypes>(data) {
            override fun getValue(thisRef: WorkItemBasedGrouping, property: KProperty<*>): GroupByTypes? =
                    AssociationSemantics.getToOne(thisRef.entity, name(property)).kt<GroupByTypes>()

            override fun setValue(thisRef: WorkItemBasedGrouping, property: KProperty<*>, value: GroupByTypes?) {
                // A null value passes null as the target instead of a linked entity.
                DirectedAssociationSemantics.setToOne(thisRef.entity, name(property), value?.entity)
            }
        }
    }

    /**
     * Reading id when no link is set throws NullPointerException.
     */
    override val id: String get() = this.field!!.id

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The link is copied only when the incoming entity provides field, so updates that omit it
        // keep the current value.
        if (that.provides(WorkItemBasedGrouping::field)) applyLink(that, WorkItemBasedGrouping::field)
    }
}
