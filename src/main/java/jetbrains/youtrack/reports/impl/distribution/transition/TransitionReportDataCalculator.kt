/*
 * Finds the issues for transition distribution reports by searching recorded field-change events,
 * and hands them to the shared distribution base calculator together with the report's axis and
 * sort order. The main path starts from the bundle elements of the report's custom field across
 * the chosen projects. It splits them into source and target elements and builds event queries
 * through the removed-value and added-value links. It then combines those queries, limits them to
 * the report period and the field, and maps the surviving events to distinct issues.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.reports.ReportCalculationException
import jetbrains.youtrack.reports.impl.PeriodWithoutFuture
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.AbstractDistributionReportDataCalculator
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import mu.KLogging
import org.springframework.stereotype.Service

@Service("transitionReportDataCalculator")
class TransitionReportDataCalculator : AbstractDistributionReportDataCalculator<XdAbstractTransitionReport>() {

    companion object : KLogging()

    override val suitableReportTypes: List<XdReportEntityType<ColumnsDataJson, out XdAbstractTransitionReport>> =
            listOf(XdEventTransitionReport, XdReopenedDistributionReport, XdVerifiedDistributionReport)

    override fun getSpecificIssues(report: XdAbstractTransitionReport): XdQuery<XdIssue>? {
        return report.issuesWithTransition()
    }

    override fun getAxis(report: XdAbstractTransitionReport): XdReportAxis? {
        return report.xAxis
    }

    override fun getSortOrder(report: XdAbstractTransitionReport): XdIssueReportSortOrder {
        return report.xSortOrder
    }

    override fun getAggregationField(report: XdAbstractTransitionReport): IField? {
        // Returns null, so the base calculator gets no aggregation field for these reports.
        return null
    }

    private fun XdAbstractTransitionReport.issuesWithTransition(): XdQuery<XdIssue> {
        // The period is built from the report's range and the current time; its bounds feed the
        // timestamp filter below.
        val period = PeriodWithoutFuture(range, System.currentTimeMillis())
        val memberName = customFieldPrototype.id
        val allowed = getAllowedBundleElements()
        // Source elements match events that removed them from the field, while target elements
        // match events that added them.
        val sourceTransitionEvents = getSourceBundleElements(allowed).findTransitionEvents(XdAbstractEvent.linkToRemovedValues(memberName))
        val targetTransitionEvents = getTargetBundleElements(allowed).findTransitionEvents(XdAbstractEvent.linkToAddedValues(memberName))
        val transitionEvents = when {
            // Intersecting keeps only single events that both removed a source value and added a
            // target value, which makes them a real source-to-target transition.
            sourceTransitionEvents.isNotEmpty && targetTransitionEvents.isNotEmpty -> sourceTransitionEvents.query.intersect(targetTransitionEvents.query)
            sourceTransitionEvents.isNotEmpty -> sourceTransitionEvents.query
            targetTransitionEvents.isNotEmpty -> targetTransitionEvents.query
            // a states-only report without matching states (no "verif" state) has no transitions
            else -> if (isOnlyStatesFields()) XdRealEvent.emptyQuery() else XdRealEvent.all()
        }
        // Keeps events whose timestamp lies between period.from and period.to.
        val transitionEventsInRange = transitionEvents.query(PropertyRange("timestamp", period.from, period.to))
        val issueTargetLink = XdAbstractEvent.linkToTarget(XdIssue)

        // The memberName filter drops events on other fields that happen to link to the same
        // elements. flatMapDistinct counts an issue once even if it has several matching
        // transitions.
        return transitionEventsInRange
                .query(XdRealEvent::memberName eq memberName)
                .flatMapDistinct(issueTargetLink, XdIssue)
    }

    // Union of events that reference any of the given bundle elements through the given link
    private fun List<XdField>.findTransitionEvents(linkName: String): XdRealEventQuery {
        val transitionEvents = fold(XdRealEvent.emptyQuery()) { events, bundleElement -> events union XdRealEvent.query(LinkEqual(linkName, bundleElement.entity)) }
        // The flag records whether the element list was non-empty, not whether any events matched.
        // An empty list therefore means "no constraint" and falls through to the later branches of
        // the when above.
        return XdRealEventQuery(transitionEvents, isNotEmpty())
    }

    private fun XdAbstractTransitionReport.getAllowedBundleElements(): XdQuery<XdField> {
        // With forAllProjects every instance of the field is used. Otherwise each readable project
        // must have the field attached, or the whole calculation fails with
        // ReportCalculationException.
        val projectFields: Iterable<Entity> = if (forAllProjects) {
            customFieldPrototype.instances.entityIterable
        } else {
            readableProjects.asIterable().map {
                customFieldPrototype.getProjectCustomField(it)?.entity
                        ?: throw ReportCalculationException("Field " + customFieldPrototype.name + " is not attached to the project " + it.shortName)
            }
        }
        // mapDistinct collapses a bundle shared by several projects, so its elements are not
        // repeated.
        val bundles = projectFields.asQuery(XdBundleProjectCustomField).mapDistinct { it.bundle }
        return bundles.flatMapDistinct { it.children }
    }

    /**
     * Pairs an event query with whether it was built from any bundle elements.
     */
    private data class XdRealEventQuery(val query: XdQuery<XdRealEvent>, val isNotEmpty: Boolean)
}
