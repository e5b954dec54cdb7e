/*
 * Deletes every Report entity, with the ReportPin linked to it when one is found, then marks this
 * refactoring applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.exodus.query.LinkEqual
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring

open class RefactoringRemoveInstancesOfBaseReport : XdRefactoring() {

    override val name: String
        get() = "jetbrains.youtrack.reports.refactorings.RefactoringRemoveInstancesOfBaseReport"

    public override fun apply(meta: XdApplicationMetaData) {
        val session = DnqUtils.getCurrentTransientSession()
        // Copied into a list first, so the loop deletes from a fixed set instead of a live query
        // over the entities it removes.
        val reports = session.createPersistentEntityIterableWrapper(DnqUtils.getCurrentPersistentSession().getAll("Report")).toList()
        // Each report's pin, if any, is deleted together with the report
        reports.forEach { report ->
            (QueryOperations.query("ReportPin", LinkEqual("report", report)).firstOrNull())?.delete()
            report.delete()
        }
        // Reached only if every deletion above completed without throwing.
        super.markApplied()
    }
}
