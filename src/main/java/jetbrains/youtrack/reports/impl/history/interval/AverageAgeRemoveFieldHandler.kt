/*
 * Keeps average age reports consistent with field removal: when a field is removed from a bundle
 * or merged into another, it is dropped from every report's values.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.charisma.customfields.persistence.fields.MergeFieldHandler
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
open class AverageAgeRemoveFieldHandler : RemoveFieldHandler, MergeFieldHandler {

    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        handleFieldRemove(field)
    }

    /**
     * The merge target is ignored; the source field is removed from reports rather than replaced
     * by to.
     */
    override fun handleFieldMerge(from: XdField, to: XdField?) {
        handleFieldRemove(from)
    }

    private fun handleFieldRemove(field: XdField) {
        XdAverageAgeReport.query(XdAverageAgeReport::values contains field).asIterable().forEach {
            it.values.remove(field)
        }
    }
}
