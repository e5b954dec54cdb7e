/*
 * Gives each newly added agile board report settings before constraints are checked, creating a
 * fresh XdAgileReportSettings only when none is set yet.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import kotlinx.dnq.util.getSafe
import org.springframework.stereotype.Component

@Component
open class CreateAgileListener : SelfRegisteredXdListener<XdAgile>() {


    override fun addedSyncBeforeConstraints(added: XdAgile) {
        // Settings that are already present are kept as they are.
        if (added.getSafe(XdAgile::reportSettings) == null) {
            added.reportSettings = XdAgileReportSettings.new()
        }
    }

}
