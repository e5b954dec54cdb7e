/*
 * Keeps independent cumulative flow reports consistent after a custom field prototype is replaced
 * in projects. It first gathers the candidate reports, then narrows them to those built on the old
 * prototype. Each match is deleted or switched to the new prototype.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

import org.springframework.stereotype.Component

@Component
class CumulativeFlowFieldReplaceHandler : CustomFieldChangeHandler {

    override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
        // Only reports whose projects all belong to the given set are affected
        val reports = when (projects) {
            // A null project set puts no restriction on the reports, so every report is a
            // candidate.
            null -> XdIndependentCumulativeFlowReport.all()
            else -> {
                val allReports = XdIndependentCumulativeFlowReport.all()
                val targetProjects = projects.toSet()
                // A report fits when its project list is a subset of the targets; with targets {A,
                // B}, a report on {A} fits but one on {A, C} does not, and a report with no
                // projects always fits.
                val fittingReports = allReports.asIterable().filter { targetProjects.containsAll(it.projects.toList()) }

                when {
                    // An empty query keeps the later prototype filter valid while matching
                    // nothing.
                    fittingReports.isEmpty() -> XdIndependentCumulativeFlowReport.emptyQuery()
                    else -> allReports.query(IterableDecorator(fittingReports.filterNotNull().map { it.entity }))
                }
            }
        }.query(XdIndependentCumulativeFlowReport::customFieldPrototype eq from).asSequence()

        // A multi-value field cannot back a cumulative flow report, so such reports are removed
        if (to.isMultiValue()) {
            reports.forEach { it.delete() }
        } else {
            // Otherwise the report keeps its other settings and now points at the replacement
            // prototype.
            reports.forEach { it.customFieldPrototype = to }
        }

    }
}
