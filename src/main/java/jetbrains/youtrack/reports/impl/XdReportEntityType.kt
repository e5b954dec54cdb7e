/*
 * Base entity type for report kinds kept in the transient store. Each concrete subclass fixes the
 * report data type through its generic superclass, and the base also gives it a logger and a
 * helper that shortens report type names.
 */
package jetbrains.youtrack.reports.impl

import java.lang.reflect.ParameterizedType

import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdNaturalEntityType

import mu.KLoggable
import mu.KLogger

open class XdReportEntityType<ReportData, out Report : XdReport<ReportData>>(name: String) :
        XdNaturalEntityType<Report>(name, TransientStoreContainer),
        KLoggable {
    override val logger = logger()

    /**
     * For example, "TimeSheetReport" becomes "timeSheet": the first character is lowercased and
     * the name is cut at its last "Report". Names without "Report" come back unchanged.
     */
    fun toShortType(type: String) =
            if (type.lastIndexOf("Report") > -1) {
                "${type[0].lowercaseChar()}${type.substring(1, type.lastIndexOf("Report"))}"
            } else {
                type
            }

    // Taken from the first type argument of the concrete subclass's generic superclass
    val dataType: Class<ReportData>
        get() = ((this::class.java.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<ReportData>)
}
