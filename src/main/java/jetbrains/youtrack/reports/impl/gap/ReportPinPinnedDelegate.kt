/*
 * Reads and writes a report's pinned flag through XdReportPin, keyed by the report and the current
 * loggedInUser.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.impl.XdReportPin
import kotlin.reflect.KProperty
import kotlinx.dnq.toXd

// The pinned flag is stored per logged-in user.
class ReportPinPinnedDelegate: PropertyDelegate<ReportPin, Boolean>() {
    override fun getValue(thisRef: ReportPin, property: KProperty<*>): Boolean {
        // Nothing is cached: every read queries XdReportPin, so a pin changed elsewhere shows up
        // on the next read.
        return XdReportPin.isPinned(thisRef.entity.toXd(), loggedInUser)
    }

    override fun setValue(thisRef: ReportPin, property: KProperty<*>, value: Boolean) {
        XdReportPin.setPinned(thisRef.xdEntity, loggedInUser, value)
    }

}
