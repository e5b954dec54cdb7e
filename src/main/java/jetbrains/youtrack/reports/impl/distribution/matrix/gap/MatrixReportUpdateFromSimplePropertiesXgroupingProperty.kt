/*
 * Property reference to MatrixReport.xgrouping. The receiver is cast to MatrixReport. The setter
 * accepts null because it casts to DateGroupingOption?.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MatrixReportUpdateFromSimplePropertiesXgroupingProperty : MutablePropertyReference1Impl(MatrixReport::class.java, "xgrouping", "getXgrouping()Ljetbrains/youtrack/reports/impl/distribution/matrix/gap/DateGroupingOption;", 0) {
            override  fun get(receiver: Any?): Any? {
        return (receiver as MatrixReport).xgrouping
    }
                override  fun set(receiver: Any?, value: Any?) {
        (receiver as MatrixReport).xgrouping = value as DateGroupingOption?
    }

}
