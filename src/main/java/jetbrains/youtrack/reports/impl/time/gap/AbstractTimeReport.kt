/*
 * Holds the shared settings of time reports on top of history reports: selected authors, work item
 * types, a flag named nullWorkType, an optional grouping and a set of attributes, each kept
 * through a persistence delegate. updateFrom copies the inherited fields first, then these,
 * resolving each collection member to a stored entity.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.history.gap.AbstractHistoryReport
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import jetbrains.youtrack.timetracking.gaprest.WorkItemType

abstract class AbstractTimeReport<T : ReportData> : AbstractHistoryReport<T>() {
    /**
     * Narrows the inherited backing entity to the time-report persistent type.
     */
    override val xdEntity: XdAbstractTimeReport<*> by entityDelegate()

    var authors: Collection<User> by directed_many(User::class.java)
    var workTypes: Collection<WorkItemType> by directed_many(WorkItemType::class.java)
    var nullWorkType: Boolean by boolean()

    /**
     * Nullable, so a report may have no grouping; the delegate is typed for any AbstractTimeReport
     * subclass.
     */
    var grouping: TimeReportsGrouping? by nullableDelegate { TimeReportsGroupingDelegate<AbstractTimeReport<*>>() }

    /**
     * Open so subclasses can override how attributes are stored or exposed.
     */
    open var attributes: Collection<TimeReportAttribute> by directed_many(TimeReportAttribute::class.java)

    override fun updateFrom(that: Entity) {
        // Inherited fields are applied before the time-report fields.
        super.updateFrom(that)
        // Scalar values are copied directly, with no entity lookup.
        apply(that, AbstractTimeReport<*>::grouping)
        apply(that, AbstractTimeReport<*>::nullWorkType)
        // Authors and work types must already exist; attributes are created when missing
        applyCollection(that, AbstractTimeReport<*>::authors) { it.authors.map { author -> author.find() } }
        applyCollection(that, AbstractTimeReport<*>::workTypes) { it.workTypes.map { workType -> workType.find() } }
        applyCollection(that, AbstractTimeReport<*>::attributes) { it.attributes.map { attribute -> attribute.findOrCreate() } }
    }
}
