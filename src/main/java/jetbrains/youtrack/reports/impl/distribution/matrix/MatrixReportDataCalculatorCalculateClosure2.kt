package jetbrains.youtrack.reports.impl.distribution.matrix

import jetbrains.youtrack.reports.toDebugString

internal class MatrixReportDataCalculatorCalculateClosure2(private val report: XdMatrixReport) : () -> Any? {
    override fun invoke(): Any? = "Can not find field for ${report.yReportAxis.toDebugString()}"
}
