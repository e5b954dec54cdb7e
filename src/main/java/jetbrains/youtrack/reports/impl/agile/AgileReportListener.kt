/*
 * Keeps a board's reports in step with edits to the board, checked on each synchronous update. An
 * owner change is copied to every report, and each report is then reset. Swimlane, time, column or
 * project-removal changes reset all reports together.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.persistent.isReadonly
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class AgileReportListener : SelfRegisteredXdListener<XdAgile>() {
    override fun updatedSync(old: XdAgile, current: XdAgile) {
        // Nothing is reassigned or reset while the database is read-only.
        if (isReadonly()) {
            return
        }

        val ownerChanged = old hasChanges XdAgile::owner
        var hasChangesAffectingReports = false
        if (old.swimlaneSettings != null && old hasChanges XdAgile::swimlaneSettings) {
            hasChangesAffectingReports = true
        }
        if (!hasChangesAffectingReports && old hasChanges XdAgile::swimlaneSettings) {
            hasChangesAffectingReports = true
        }
        if (!hasChangesAffectingReports && old hasChanges  XdAgile::timePrototype) {
            hasChangesAffectingReports = true
        }
        // Only removed projects count here, so adding a project to the board does not trigger a
        // reset.
        if (!hasChangesAffectingReports && !old.getRemovedLinks(XdAgile::projects.getDBName()).isEmpty()) {
            hasChangesAffectingReports = true
        }
        if (!hasChangesAffectingReports && old hasChanges XdAgile::columnSettings) {
            hasChangesAffectingReports = true
        }

        // Reports follow the board owner, so each report is reassigned before it is reset.
        if (ownerChanged) {
            current.reportSettings.reports.asSequence().forEach {
                it.owner = current.owner
                reportsService.reset(it)
            }
        }
        if (hasChangesAffectingReports) {
            current.reportSettings.reports.resetAll()
        }
    }
}
