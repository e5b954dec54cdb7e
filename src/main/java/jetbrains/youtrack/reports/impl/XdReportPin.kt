/*
 * Stores per-user pin flags for reports as entities in the transient store container. isPinned
 * reads the flag for a user and report pair and falls back to ownership when no entity exists.
 * setPinned finds or creates that pair's entity and overwrites its flag. Deleting either the user
 * or the report cascades to the pin.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlin.reflect.KProperty1

class XdReportPin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReportPin>("ReportPin", TransientStoreContainer) {
        // Without a stored pin, a report counts as pinned for its owner only
        fun isPinned(report: XdReport<*>, user: XdUser): Boolean {
            // firstOrNull gives null only when no pin exists, so ownership decides; a stored false
            // still unpins an owner's report.
            return XdReportPin.filter {
                (it.user eq user) and (it.report eq report)
            }.firstOrNull()?.pinned ?: (report.owner == user)
        }

        fun setPinned(report: XdReport<*>, user: XdUser, pinned: Boolean) {
            // findOrNew matches on the user and report set in this block, so repeated calls update
            // one pin instead of adding another.
            val pin = XdReportPin.findOrNew {
                this.user = user
                @Suppress("UNCHECKED_CAST")
                this.report = report as XdReport<Any>
            }
            pin.pinned = pinned
        }

        /**
         * Indexes user and report together, the same pair isPinned filters on.
         */
        override val compositeIndices: List<List<KProperty1<XdReportPin, *>>>
            get() = listOf(
                listOf(XdReportPin::user, XdReportPin::report)
            )
    }

    var pinned by xdBooleanProp()
    var user by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var report by xdLink1(XdReport, onTargetDelete = OnDeletePolicy.CASCADE)
}
