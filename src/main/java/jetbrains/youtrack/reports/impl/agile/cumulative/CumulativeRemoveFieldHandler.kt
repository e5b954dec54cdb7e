/*
 * Reacts when a field is removed from a bundle by deleting every XdFieldWithColor record that
 * refers to that field, so no colour entry is left pointing at it.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class CumulativeRemoveFieldHandler : RemoveFieldHandler{

    override fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
        // Records are matched on field alone, and each match is deleted while the query result is
        // iterated.
        XdFieldWithColor.query(XdFieldWithColor::field eq field).asIterable().forEach { it.delete() }
    }
}
