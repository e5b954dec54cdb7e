/*
 * Reads a float custom field from an issue as a Double, counting an unset value as 0.0, and sums
 * with plain Double arithmetic.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.floatType.FloatFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue

internal class FloatFieldAccessor(val field: XdCustomFieldPrototype) : NumberAccessor<Double> {
    override fun getValue(issue: XdIssue): Double =
            floatFieldType.getValue(issue, field) ?: 0.0

    override fun toStr(value: Double): String =
            FloatFieldType.Companion.formatter.format(value) ?: value.toString()

    override fun fromStr(str: String): Double = str.toDouble()
    override fun plus(left: Double, right: Double) = left + right
    override fun minus(left: Double, right: Double) = left - right
    override fun zero() = 0.0
}
