/*
 * Weights each Gantt task by its value in one field, so tasks sort by that field ascending or,
 * when desc is set, descending. A task takes its own value only when it sorts no later than its
 * parent's value; otherwise, or when it has no value, it takes the parent's value, so a child
 * never sorts after its parent.
 */
package jetbrains.youtrack.reports.impl.gantt.weight

import java.util.Collections

import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.parser.date.DateFieldService
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.gantt.FieldValueBasedTaskWeight
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.TaskWeight
import jetbrains.youtrack.spring.runtime.ServiceLocator

class FieldBasedWeightProvider(val baseField: IField, val currentUser: XdUser, desc: Boolean) : TaskWeightProvider<XdIssue, XdUser>() {
    private val dateGrouping: DateGrouping = (ServiceLocator.getBean("dateFieldService") as DateFieldService).createFutureDateGrouping()
    /**
     * With the reversed comparator, maxWithOrNull below picks the smallest raw value when desc is
     * true.
     */
    private val comparator: Comparator<IFieldValue<*>> = if (desc) Collections.reverseOrder(baseField.fieldValuesComparator) else baseField.fieldValuesComparator

    override fun getTaskWeight(task: MemoryTask<XdIssue, XdUser>): TaskWeight {
        val payload = task.payload
        val values = baseField.getValues(payload, currentUser, dateGrouping)
        // For a multi-valued field, the value that sorts last under the comparator stands for the
        // task; a null list gives null.
        val value = values?.maxWithOrNull(comparator)
        // An explicit empty field value counts the same as having no value.
        val maxValue = if (value is EmptyCustomFieldValue) null else value
        val parentValue = task.parent?.let { parent ->
            val weight = parent.weight as FieldValueBasedTaskWeight
            weight.fieldValue
        }
        if (parentValue == null) {
            return FieldValueBasedTaskWeight(maxValue, comparator, task)
        }
        // Ascending example: own value 2 with parent 5 gives 2, while own 7 gives 5, so the weight
        // is the lesser of the two under the comparator.
        if (maxValue != null && comparator.compare(maxValue, parentValue) <= 0) {
            return FieldValueBasedTaskWeight(maxValue, comparator, task)
        }
        return FieldValueBasedTaskWeight(parentValue, comparator, task)
    }
}
