/*
 * Gives each report's updateable-by groups visibility too, working in batches over only the
 * reports whose updateable-by link is non-empty.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.reports.impl.XdReport
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

open class RefactoringAddUpdateableByToVisibleTo : XdRefactoring() {
    override fun apply() {
        processInBatches(XdReport.query(LinkNotNull(XdReport<*>::updateableByGroups.getDBName(XdReport::class.entityType))), "Processed %d reports") {
            // Reports whose first visible-to group is the all-users group are skipped; an empty
            // visible-to set gives null, which is not true, so such reports still receive the
            // groups.
            if (it.visibleToGroups.firstOrNull()?.allUsersGroup != true) {
                it.visibleToGroups.addAll(it.updateableByGroups)
            }
        }

        markApplied()
    }
}
