/*
 * Holds a group's label and one count per series, in series order.
 */
package jetbrains.youtrack.reports.impl.elka

data class GroupJson(val presentation: String, val values: List<Int>)
