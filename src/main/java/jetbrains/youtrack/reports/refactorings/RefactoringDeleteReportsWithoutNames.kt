/*
 * Deletes every report whose name is null, logging each one and flushing after each deletion, then
 * marks the refactoring applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.impl.XdReport
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import mu.KLogging

class RefactoringDeleteReportsWithoutNames : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        /**
         * The filter matches only a null name, so a blank but non-null name is kept.
         */
        for (it in XdReport.filter { it.name eq null }.asSequence()) {
            logger.info { "deleting report $it because of empty name" }
            it.delete()
            flush()
        }
        markApplied()
    }
}
