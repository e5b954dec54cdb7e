/*
 * Entity holding one timestamp's positive and negative counts. Its id is the timestamp as text, so
 * timestamp must be non-null.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.gap.resource.Entity

open class RateReportGroup(open val timestamp: Long? = null, open val positive: Int? = null, open val negative: Int? = null) : Entity() {
    override val id: String
        get() = timestamp!!.toString()
    override fun isAccessible() = true
}
