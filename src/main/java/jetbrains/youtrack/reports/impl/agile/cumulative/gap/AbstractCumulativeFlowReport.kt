/*
 * Gives a cumulative flow report a REST view backed by an XdCumulativeFlowReport entity, and
 * fetches its chart data lazily through reportsService.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.agile.cumulative.CumulativeFlowReportDataJson
import jetbrains.youtrack.reports.impl.agile.cumulative.XdCumulativeFlowReport
import jetbrains.youtrack.reports.impl.gap.Report

@Suppress("LocalVariableName", "FunctionName", "UNUSED_PARAMETER", "PropertyName", "ClassName")
@JvmDefaultWithCompatibility
abstract class AbstractCumulativeFlowReport :
        Report<CumulativeFlowReportData>() {

    private val xdEntityDelegate = entityDelegate<XdCumulativeFlowReport>()

    override val xdEntity: XdCumulativeFlowReport by xdEntityDelegate

    /**
     * Yields null when no data is available; otherwise the result is cast to the JSON form and
     * wrapped, so a non-null result of another type fails the cast.
     */
    override val data: CumulativeFlowReportData?
        get() = (reportsService.tryGetData(xdEntity) as CumulativeFlowReportDataJson?)?.let { CumulativeFlowReportData(it) }

}
