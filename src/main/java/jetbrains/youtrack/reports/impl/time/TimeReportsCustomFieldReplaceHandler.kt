/*
 * Reacts to a custom field prototype being replaced in projects by switching time reports grouped
 * by the old prototype to group by the new one. The set of reports touched depends on whether the
 * old prototype still has instances and whether a project list was given.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Service

@Service
class TimeReportsCustomFieldReplaceHandler : CustomFieldChangeHandler {

    override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
        val timeReportsQuery = when {
            // When the old prototype has no instances left, or no projects are passed, every time
            // report is a candidate.
            from.instances.isEmpty || projects == null -> XdAbstractTimeReport.all()
            else -> {
                val projectsSets = projects.toSet()
                // only reports whose projects all belong to the given projects
                val timeReports = XdAbstractTimeReport.all().asIterable().filter { projectsSets.containsAll(it.projects.toList()) }
                // Wrapping the matched entities back into a query lets the groupBy filter below
                // run the same way in every branch.
                if (timeReports.isEmpty()) XdAbstractTimeReport.emptyQuery() else XdAbstractTimeReport.all().query(IterableDecorator(timeReports.map { it.entity }))
            }
        }

        // Only reports whose groupBy is exactly the old prototype change; any other report in
        // scope is left as is.
        timeReportsQuery.filter { it.groupBy.eq(from) }.asSequence().forEach {
            it.groupBy = to
        }
    }

}
