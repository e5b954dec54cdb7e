/*
 * Mutable property reference to XdReport.name that reads and writes the name on a receiver cast to
 * XdReport.
 */
package jetbrains.youtrack.reports.impl

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportBeforeFlushChangedNameProperty : MutablePropertyReference1Impl(XdReport::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdReport<*>).name
    }

    /**
     * A null or non-String value makes the cast throw.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdReport<*>).name = value as String
    }
}
