/*
 * Runs after a custom field prototype is replaced across projects. It repoints field providers and
 * estimation reports from the old prototype to the new one, but only when the old prototype has no
 * instances left.
 */
package jetbrains.youtrack.reports.plugin

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.XdFieldProvider
import jetbrains.youtrack.reports.impl.estimation.XdEstimationReport
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
class ReportAxisPrototypeReplaceListener : CustomFieldChangeHandler {
    override fun afterReplaceProjectFields(from: XdCustomFieldPrototype,
                                           to: XdCustomFieldPrototype,
                                           projects: Iterable<XdProject>?) {
        // While any instance of the old prototype remains, nothing changes. The projects argument
        // is not read here.
        if (from.instances.isEmpty) {
            // Each field provider that still refers to the old prototype is switched to the new
            // one.
            XdFieldProvider
                .query(XdFieldProvider::customFieldPrototype eq from)
                .asIterable()
                .forEach { it.customFieldPrototype = to }

            // Estimation reports whose estimation field is the old prototype get the same switch.
            XdEstimationReport
                .query(XdEstimationReport::estimationField eq from)
                .asIterable()
                .forEach { it.estimationField = to }
        }
    }
}
