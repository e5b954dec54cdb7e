/*
 * Property reference to the data stream of XdReport. get returns the receiver's InputStream and
 * set assigns one.
 */
package jetbrains.youtrack.reports.impl

import java.io.InputStream

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportHasDataDataProperty : MutablePropertyReference1Impl(XdReport::class.java, "data", "getData()Ljava/io/InputStream;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdReport<*>).data
    }

    /**
     * Only a non-null InputStream is accepted. Anything else fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdReport<*>).data = value as InputStream
    }
}
