/*
 * After a custom field prototype is replaced in projects, repoints the average age reports among
 * those projects that used the old prototype to the new one.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.impl.filterByProjects

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

@Service
class AverageAgeCustomFieldReplaceHandler : CustomFieldChangeHandler {
    override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
        // When the old prototype has no instances left, null is passed instead of the projects, so
        // the project filter is not given the list.
        XdAverageAgeReport.filterByProjects(
                XdAverageAgeReport::projects,
                projects.takeIf { from.instances.isNotEmpty() }
        ).filter { report -> eq(report.customFieldPrototype, from) }.asSequence().forEach {
            it.customFieldPrototype = to
        }
    }
}
