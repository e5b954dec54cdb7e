package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdIndependentCumulativeFlowReport
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.transition.XdAbstractTransitionReport
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Service

/**
 * once a field provider is changed, reports using it as an axis, aggregation policy or attached field are marked for recalculation
 */
@Service
class ReportAxisListener : SelfRegisteredXdListener<XdFieldProvider>() {

    /**
     * Runs on every field provider update; a report matched by several queries below is flagged
     * more than once, which is harmless.
     */
    override fun updatedSync(old: XdFieldProvider, current: XdFieldProvider) {
        // Fast check for new entities, because they can't be used in any queries
        if (!current.isNew) { // new entity can't be used in any query as property value
            // A matrix report matches if the provider is either its x or its y axis.
            invalidate(XdMatrixReport.filter { it.xReportAxis eq current or (it.yReportAxis eq current) })
            invalidate(XdMatrixReport.filter { it.aggregationPolicy eq current })
            invalidate(XdAbstractTransitionReport.filter { it.xAxis eq current })
            invalidate(XdFlatDistributionReport.filter { it.xReportAxis eq current })
            invalidate(XdFlatDistributionReport.filter { it.aggregationPolicy eq current })
            invalidate(XdIndependentCumulativeFlowReport.filter { it.aggregationPolicy eq current })
            // Time reports match when the provider is among their attached fields rather than an
            // axis.
            invalidate(XdTimeReport.filter { it.attachedFields contains current })

        }
    }

    /**
     * Only sets the flag and does not recalculate; an empty query changes nothing.
     */
    private fun invalidate(query: XdQuery<out XdReport<*>>) {
        for (it in query.asSequence()) {
            it.requiresRecalculation = true
        }
    }
}
