/*
 * Property reference to MatrixReport.presentation. Both get and set cast the receiver to
 * MatrixReport. The setter casts the value to the non-null IssueReportPresentation, so null fails
 * that cast.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MatrixReportUpdateFromSimplePropertiesPresentationProperty : MutablePropertyReference1Impl(MatrixReport::class.java, "presentation", "getPresentation()Ljetbrains/youtrack/reports/impl/distribution/matrix/gap/IssueReportPresentation;", 0) {
            override  fun get(receiver: Any?): Any? {
        return (receiver as MatrixReport).presentation
    }
                override  fun set(receiver: Any?, value: Any?) {
        (receiver as MatrixReport).presentation = value as IssueReportPresentation
    }

}
