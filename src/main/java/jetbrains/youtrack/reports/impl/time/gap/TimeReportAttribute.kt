/*
 * Stores one attribute setting of a time report: a work item attribute prototype, a set of its
 * values and a nullValue flag. Reads depend on the caller's rights to the attribute. Updates copy
 * these three fields from an incoming entity.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.reports.impl.time.XdTimeReportAttributes
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue

open class TimeReportAttribute : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdTimeReportAttributes>()

    open var attribute by directed<WorkItemAttributePrototype>()
    open var values by directed_many<WorkItemAttributeValue>()
    open var nullValue by boolean()

    /**
     * Visibility follows the stored attribute, checked for READ by the logged-in user.
     */
    override fun isAccessible() =
        xdEntity.attribute.isAccessible(Operation.READ, loggedInUser)

    override fun updateFrom(that: Entity) {
        apply(that, TimeReportAttribute::nullValue)
        applyLink(that, TimeReportAttribute::attribute)
        // Each incoming value is looked up with find before the collection is applied, so stored
        // value entities are linked rather than the incoming objects themselves.
        applyCollection(that, TimeReportAttribute::values) { it.values.map { v -> v.find<WorkItemAttributeValue>() } }
    }

}
