/*
 * Picks how tasks are weighted for a capacity configuration. Only max-work-in-progress configs get
 * a provider, and their sort property chooses between field-based, custom-order and no-sort
 * weighting.
 */
@file:JvmName("TaskWeightProviderKt")

package jetbrains.youtrack.reports.impl.gantt.weight

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.gantt.XdCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.XdCustomOrderSort
import jetbrains.youtrack.reports.impl.gantt.XdFieldSort
import jetbrains.youtrack.reports.impl.gantt.XdMaxWorkInProgressCapacityConfig

fun getTaskWeightProvider(capacityConfig: XdCapacityConfig): TaskWeightProvider<XdIssue, XdUser>? {
    // Any other capacity config gets null rather than the no-sort provider.
    if (capacityConfig !is XdMaxWorkInProgressCapacityConfig) return null

    val sortProperty = capacityConfig.sortProperty ?: return NoSortWeightProvider
    return when (sortProperty) {
        is XdFieldSort -> {
            // A field sort whose field cannot be found falls back to no-sort weighting, as a
            // missing sort property does.
            val baseField = sortProperty.findField() ?: return NoSortWeightProvider
            // The report owner and the sort direction are passed with the resolved field.
            FieldBasedWeightProvider(baseField, capacityConfig.report.owner, sortProperty.desc)
        }
        is XdCustomOrderSort -> CustomOrderBasedWeightProvider(capacityConfig.report)
        else -> NoSortWeightProvider
    }
}
