/*
 * Reads a period custom field from an issue in minutes, counting an unset value as 0, and sums the
 * minutes as a plain Int.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.periodFieldType

internal class PeriodFieldAccessor(val field: XdCustomFieldPrototype) : NumberAccessor<Int> {
    /**
     * Values are minutes: issues of 90 and 30 minutes aggregate to 120, and toStr yields the text
     * 120 rather than a formatted period.
     */
    override fun getValue(issue: XdIssue): Int = periodFieldType.getValueInMinutes(issue, field) ?: 0
    override fun toStr(value: Int): String = value.toString()
    override fun fromStr(str: String): Int = str.toInt()
    override fun plus(left: Int, right: Int) = left + right
    override fun minus(left: Int, right: Int) = left - right
    override fun zero() = 0
}
