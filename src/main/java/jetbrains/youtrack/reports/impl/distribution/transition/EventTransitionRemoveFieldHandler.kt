/*
 * When a field is removed, it is taken out of the source and target states of every event
 * transition report that refers to it.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
 open class EventTransitionRemoveFieldHandler : RemoveFieldHandler {
            /**
             * Source and target states are queried separately, so a report that holds the field in
             * both sets is cleaned in both.
             */
            override  fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>) {
            XdEventTransitionReport.query(XdEventTransitionReport::sourceStates.contains(field)).asIterable().forEach({ it.sourceStates.remove(field) })
        XdEventTransitionReport.query(XdEventTransitionReport::targetStates.contains(field)).asIterable().forEach({ it.targetStates.remove(field) })
    }

}
