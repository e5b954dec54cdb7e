/*
 * Factory whose invoke builds a required parent-to-child link from XdReport to
 * XdReportCalculationProgress, using the given opposite property and the optional DB names.
 */
package jetbrains.youtrack.reports.impl

import kotlin.reflect.KProperty1

import kotlinx.dnq.link.XdParentToOneRequiredChildLink
import kotlinx.dnq.util.entityType

class XdReportCalculationProgressDefault(val oppositeLink: KProperty1<XdReportCalculationProgress, XdReport<*>?>, val dbPropertyName: String?, val dbOppositePropertyName: String?) : Function0<XdParentToOneRequiredChildLink<XdReport<*>, XdReportCalculationProgress>> {
    override fun invoke(): XdParentToOneRequiredChildLink<XdReport<*>, XdReportCalculationProgress> {
        // Each call returns a new link object. It takes the child entity type from
        // XdReportCalculationProgress and passes the DB names through, null included.
        return XdParentToOneRequiredChildLink<XdReport<*>, XdReportCalculationProgress>(XdReportCalculationProgress::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName)
    }
}
