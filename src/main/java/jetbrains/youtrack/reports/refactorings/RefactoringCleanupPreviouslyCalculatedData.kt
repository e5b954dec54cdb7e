/*
 * Flags every report as needing recalculation and clears its stored data in batches, then records
 * the refactoring as applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.reports.impl.XdReport

class RefactoringCleanupPreviouslyCalculatedData : XdRefactoring() {
    override fun apply() {
        processInBatches(XdReport.all(), "cleanup data for %d reports") {
            it.requiresRecalculation = true
            it.data = null
        }

        markApplied()
    }
}
