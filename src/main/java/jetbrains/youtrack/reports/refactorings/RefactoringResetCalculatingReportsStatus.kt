package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

class RefactoringResetCalculatingReportsStatus : XdRefactoring() {
    override fun apply() {
        // Reports stuck in the calculating state are set back to ready and scheduled for recalculation
        XdReport.filter { report ->
            eq(report.state, XdReportState.CALCULATING)
        }.asSequence().forEach { report ->
            report.state = XdReportState.READY
            report.requiresRecalculation = true
            // Progress is overwritten with -1, so the value from the stuck calculation does not
            // remain.
            report.calculationProgress.progress = -1
        }
    }
}
