/*
 * Hand-built mutable property reference to ElkaDefaultGroupSettings.report, for code that expects
 * a KMutableProperty1 of the owning report.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ElkaReportUpdateFromDefaultGroupReportProperty : MutablePropertyReference1Impl(
    ElkaDefaultGroupSettings::class.java,
    "report",
    "getReport()Ljetbrains/youtrack/reports/impl/elka/gap/ElkaReport;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as ElkaDefaultGroupSettings).report

    /**
     * A value that is not an ElkaReport makes the cast throw ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ElkaDefaultGroupSettings).report = value as ElkaReport
    }
}
