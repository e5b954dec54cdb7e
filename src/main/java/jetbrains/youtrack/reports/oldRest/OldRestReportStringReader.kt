/*
 * Spring component that resolves a report id string into an XdReport for REST calls, passing
 * reportById to its base reader.
 */
package jetbrains.youtrack.reports.oldRest

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.mps.webr.rpc.rest.provider.exception.RESTNotFoundException
import jetbrains.mps.webr.rpc.rest.runtime.TransformerStringReader
import jetbrains.youtrack.reports.impl.XdReport

import kotlinx.dnq.util.findById

import org.springframework.stereotype.Component

@Component
class OldRestReportStringReader : TransformerStringReader<XdReport<*>>("reportById") {
    /**
     * A report removed from the database becomes a not-found REST error instead of the storage
     * exception, while any other failure from findById propagates unchanged.
     */
    override fun fromString(source: String): XdReport<*> {
        try {
            return XdReport.findById(source)
        } catch(ex: EntityRemovedInDatabaseException) {
            throw RESTNotFoundException("Report not found")
        }
    }
}
