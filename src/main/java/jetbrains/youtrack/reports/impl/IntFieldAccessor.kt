/*
 * Reads an integer custom field from an issue. An issue with no value counts as 0, so it leaves
 * the total unchanged.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue

internal class IntFieldAccessor(val field: XdCustomFieldPrototype) : IntAccessor() {
    override fun getValue(issue: XdIssue): Int = integerFieldType.getValue(issue, field) ?: 0
}
