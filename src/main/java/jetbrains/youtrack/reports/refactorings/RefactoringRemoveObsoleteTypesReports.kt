/*
 * Deletes all stored reports of two obsolete types in batches of 100, each with its linked axis
 * entity, then marks the refactoring applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.charisma.refactoring.RefactoringUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.session
import mu.KLogging

class RefactoringRemoveObsoleteTypesReports : XdRefactoring() {

    companion object : KLogging()

    override fun apply() {
        for (obsoleteType in listOf("ReopeningRateReport", "VerifyingRateReport")) {
            logger.info { "Deleting obsolete reports of type '$obsoleteType'" }
            val obsoleteReports = transientEntityStore.session.getAll(obsoleteType)
            // Each report is removed together with its x-axis entity
            RefactoringUtil.processInBatchesReducingSequence(
                "Deleted obsolete %d reports '$obsoleteType' with axis",
                obsoleteReports,
                { report: Entity ->
                    report.getLink("xAxis")?.delete()
                    // The axis is read and deleted first, while the report's link still exists; a
                    // report with no axis is still deleted.
                    report.delete()
                },
                100
            )
        }
        /**
         * This is reached only if no batch throws, so a failed run is not recorded as applied.
         */
        markApplied()
    }
}
