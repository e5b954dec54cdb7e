/*
 * Moves independent burndown reports from an old custom field prototype to its replacement when
 * project fields are replaced. If the old field still has instances, only reports whose projects
 * all lie in the given set are touched; otherwise every report is. From that set, reports using
 * the old prototype as estimation field and, separately, as remaining-estimation field are
 * reassigned to the new one.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.impl.agile.burndown.XdIndependentBurndownReport
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Service

@Service
class BurndownReportEstimationFieldReplaceListener : CustomFieldChangeHandler {
    override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
        val burndownsEntityType = XdIndependentBurndownReport
        // Projects only narrow the reports while the old field still has instances
        val filterProjects = if (from.instances.isNotEmpty()) {
            projects
        } else {
            null
        }
        // Keep only reports whose projects all belong to the given set
        val burndowns = filterProjects?.let {
            val set = it.toSet()
            // A report with projects {A} fits the set {A, B}, while {A, C} does not. A report with
            // no projects always fits, because containsAll on an empty list is true.
            val fittingBurndowns = burndownsEntityType.all().asIterable().filter { set.containsAll(it.projects.toList()) }
            if (fittingBurndowns.isEmpty()) burndownsEntityType.emptyQuery()
            else burndownsEntityType.all().query(IterableDecorator(fittingBurndowns.filterNotNull().map { it.entity }))
        } ?: burndownsEntityType.all()


        // The two fields are checked independently, so a report using the old prototype for both
        // gets both replaced.
        val burndownsWithEstimationField: XdQuery<XdIndependentBurndownReport> = burndowns
                .query(XdIndependentBurndownReport::_estimationPrototype eq from)

        burndownsWithEstimationField.asIterable().forEach {
            it._estimationPrototype = to
        }

        val burndownsWithRemainingEstimationField: XdQuery<XdIndependentBurndownReport> = burndowns
                .query(XdIndependentBurndownReport::_remainingEstimationPrototype eq from)

        burndownsWithRemainingEstimationField.asIterable().forEach {
            it._remainingEstimationPrototype = to
        }

    }
}
