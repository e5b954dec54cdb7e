/*
 * Keeps a running total of one numeric issue value, handing reading, arithmetic and text
 * conversion to a NumberAccessor. An issue's value can be added or removed either from the issue
 * itself or from a value string, and the total starts at the accessor's zero.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue

class AbstractNumberAggregator<T : Number>(private val accessor: NumberAccessor<T>) : NumberAggregator {

    var aggregation: T = accessor.zero()

    override val aggregationStr get() = accessor.toStr(aggregation)

    override fun aggregate(issue: XdIssue, increase: Boolean): String {
        // Returning the issue's own value as text lets a caller later pass it to the string
        // overload to reverse this step.
        val fieldValue = accessor.getValue(issue);
        aggregation = if (increase) accessor.plus(aggregation, fieldValue) else accessor.minus(aggregation, fieldValue)
        return accessor.toStr(fieldValue)
    }

    override fun aggregate(valueStr: String, increase: Boolean) {
        val fieldValue = accessor.fromStr(valueStr)
        aggregation = if (increase) accessor.plus(aggregation, fieldValue) else accessor.minus(aggregation, fieldValue)
    }
}
