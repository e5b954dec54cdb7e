/*
 * Converts a custom estimation field's values to Doubles, reading them either from an issue or
 * from a change-event value. The constructor picks both converters once, by the prototype's type:
 * period, integer or float. Any other type throws IllegalArgumentException. A null or absent value
 * becomes 0.0.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.periodFieldType

class EstimationValueGetter(private val estimationPrototype: XdCustomFieldPrototype) {

    val fieldValueGetter: (XdIssue) -> Double
    val eventValueGetter: (Comparable<*>?) -> Double

    init {
        when (estimationPrototype.type) {
            periodFieldType -> {
                eventValueGetter = { if (it == null) 0.0 else (it as Int).toDouble() }
                // The period is read in minutes, and a missing value falls back to 0.0.
                fieldValueGetter = { periodFieldType.getValueInMinutes(it, estimationPrototype)?.toDouble() ?: 0.0 }
            }
            integerFieldType -> {
                eventValueGetter = { if (it == null) 0.0 else (it as Int).toDouble() }
                fieldValueGetter = { (integerFieldType.getValue(it, estimationPrototype) as Int?)?.toDouble() ?: 0.0 }
            }
            floatFieldType -> {
                // The safe cast turns any non-Double event value into 0.0, whereas the Int
                // branches cast directly.
                eventValueGetter = { (it as? Double) ?: 0.0 }
                fieldValueGetter = { (floatFieldType.getValue(it, estimationPrototype) as Double?) ?: 0.0 }
            }
            else -> throw IllegalArgumentException("Unsupported estimation field type: ${estimationPrototype.type}")
        }
    }

    val fieldName: String
        get() {
            return estimationPrototype.name
        }

    /**
     * Events are matched by the prototype's id, while fieldName gives its name.
     */
    val eventMemberName: String
        get() {
            return estimationPrototype.id
        }
}
