/*
 * Mirrors the persistent date grouping constants (day, week, month, year) in a plain enum: each
 * entry returns its matching persistent constant, and fromEntity maps a persistent constant back
 * to its entry.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import jetbrains.youtrack.core.persistent.XdDateGroupingOption

enum class DateGroupingOption {
    DAY {
        override val enumConst: XdDateGroupingOption get() = XdDateGroupingOption.DAY
    },
    WEEK {
        override val enumConst: XdDateGroupingOption get() = XdDateGroupingOption.WEEK
    },
    MONTH {
        override val enumConst: XdDateGroupingOption get() = XdDateGroupingOption.MONTH
    },
    YEAR {
        override val enumConst: XdDateGroupingOption get() = XdDateGroupingOption.YEAR
    };

    /**
     * Each entry's persistent counterpart; fromEntity finds an entry by comparing against this
     * value, so each entry needs a distinct constant.
     */
    abstract val enumConst: XdDateGroupingOption

    companion object {
        fun fromEntity(option: XdDateGroupingOption?): DateGroupingOption? {
            // Null input yields null, while a non-null constant that matches no entry makes first
            // throw NoSuchElementException.
            return option?.let { values().first { it.enumConst == option } }
        }
    }
}
