/*
 * Entity holding an optional from/to pair of longs. Its id is always "range".
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.gap.resource.Entity

open class DataRange(open val from: Long? = null, open val to: Long? = null) : Entity() {
    override val id: String
        get() = "range"
    override fun isAccessible() = true
}
