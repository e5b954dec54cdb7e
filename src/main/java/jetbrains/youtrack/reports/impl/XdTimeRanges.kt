/*
 * Builds a string key for a time range from its kind and parameters. Plain and Xd fixed and moving
 * ranges share one key format.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.reports.impl.gap.ranges.FixedTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.MovingTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.NamedTimeRange
import kotlinx.dnq.util.getOldPrimitiveValue

/**
 * Any other TimeRange type throws IllegalStateException. The Xd named range keys on the enum
 * constant name read through getOldPrimitiveValue.
 */
val TimeRange.uniqueId: String
    get() = when (this) {
        is XdFixedTimeRange -> "fixed:${from}-${to}"
        is FixedTimeRange -> "fixed:${from}-${to}"
        is NamedTimeRange -> "named:${range?.id}"
        is XdNamedTimeRange -> "named:${range.getOldPrimitiveValue("__ENUM_CONST_NAME__")}"
        is XdMovingTimeRange -> "moving:${size}"
        is MovingTimeRange -> "moving:${size}"
        else -> throw IllegalStateException("unsupported type ${this}")
    }
