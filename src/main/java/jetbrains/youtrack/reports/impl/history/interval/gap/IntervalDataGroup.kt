/*
 * One time point of an interval report: a timestamp with max, avg, min, mmx and mvg values and
 * positive/negative counts, all nullable and fixed at construction.
 */
package jetbrains.youtrack.reports.impl.history.interval.gap

import jetbrains.gap.resource.Entity

open class IntervalDataGroup(open val timestamp: Long? = null,
                             open val max: Long? = null,
                             open val avg: Long? = null,
                             open val min: Long? = null,
                             open val mmx: Long? = null,
                             open val mvg: Long? = null,
                             open val positive: Int? = null,
                             open val negative: Int? = null
) : Entity() {

    /**
     * Every instance returns the same constant id, so groups cannot be told apart by id.
     */
    override val id: String
        get() = "group"

    override fun isAccessible(): Boolean {
        return true
    }
}
