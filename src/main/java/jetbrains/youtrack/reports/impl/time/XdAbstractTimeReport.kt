/*
 * Stores the grouping and filter settings of time-based history reports as persistent links and
 * properties, checks the chosen grouping before flush, and reports when a change needs
 * recalculation. Each subclass declares supportedGroupings. beforeFlush checks anotherGroupBy
 * against that set, so an unsupported group type makes the flush fail with a validation exception.
 * requiresRecalculation adds change checks on every grouping and filter field to the parent's own
 * check.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.constrainsValidationException
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.hasRealChanges
import jetbrains.youtrack.reports.impl.history.XdAbstractHistoryReport
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

/**
 * Base class for time reports. Grouping can be done by a custom field, a presentation,
 * a report group type or a work item attribute.
 */
abstract class XdAbstractTimeReport<T: Any>(entity: Entity) : XdAbstractHistoryReport<T>(entity) {

    /**
     * If the referenced custom field prototype is deleted, this link is cleared rather than
     * blocking the deletion.
     */
    var groupBy by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var groupByPresentation by xdStringProp(trimmed = false)
    var anotherGroupBy by xdLink0_1(XdTimeReportGroupType)
    var groupByWorkAttribute by xdLink0_1(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var nullWorkType by xdBooleanProp()
    val authors by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)
    val workTypes by xdLink0_N(XdWorkItemType, onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * Attribute entities are deleted together with the report, and the link is cleared if an
     * attribute is removed elsewhere.
     */
    val attributes by xdLink0_N(XdTimeReportAttributes, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * True when any one of the four grouping fields is set. nullWorkType, authors, workTypes and
     * attributes do not count as grouping.
     */
    val hasGrouping: Boolean
        get() = groupBy != null || groupByPresentation != null || anotherGroupBy != null || groupByWorkAttribute != null

    /**
     * Each report must provide a set of grouping criteria that it is able to use.
     */
    abstract val supportedGroupings: Set<XdTimeReportGroupType>

    override fun beforeFlush() {
        // The parent's flush checks run first, so its own errors are raised before the grouping
        // check.
        super.beforeFlush()
        anotherGroupBy?.let { grouping ->
            if (grouping !in supportedGroupings) {
                throw constrainsValidationException("unsupported grouping for $entity: ${grouping.name} ")
            }
        }
    }

    /**
     * Uses hasChanges for the single-valued fields and hasRealChanges for the three multi-valued
     * links.
     */
    override fun requiresRecalculation(): Boolean =
        super.requiresRecalculation() ||
                hasChanges(XdAbstractTimeReport<T>::anotherGroupBy) ||
                hasChanges(XdAbstractTimeReport<T>::groupBy) ||
                hasChanges(XdAbstractTimeReport<T>::groupByPresentation) ||
                hasChanges(XdAbstractTimeReport<T>::groupByWorkAttribute) ||
                hasChanges(XdAbstractTimeReport<T>::nullWorkType) ||
                hasRealChanges(XdAbstractTimeReport<T>::authors) ||
                hasRealChanges(XdAbstractTimeReport<T>::workTypes) ||
                hasRealChanges(XdAbstractTimeReport<T>::attributes)

    companion object: XdReportEntityType<Any, XdAbstractTimeReport<Any>>("AbstractTimeReport")
}
