/*
 * Supplies, as a no-argument function, a message naming the report's y axis when its field cannot
 * be found.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix

import jetbrains.youtrack.reports.toDebugString

internal class MatrixReportDataCalculatorCalculateMissingYFieldMessage(private val report: XdMatrixReport) : () -> Any? {
    override fun invoke(): Any? = "Can not find field for ${report.yReportAxis.toDebugString()}"
}
