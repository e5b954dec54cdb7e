/*
 * Sets the attribute scope of every plugin report configuration to REPORT, then marks this
 * refactoring as applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.custom.XdPluginReportConfiguration
import jetbrains.youtrack.scripts.persistent.XdAttributeScope
import kotlinx.dnq.query.asSequence

class RefactoringAddConfigScope : XdRefactoring() {
    override fun apply() {
        XdPluginReportConfiguration.all().asSequence().forEach { configuration ->
            configuration.attributeScope = XdAttributeScope.REPORT
        }
        markApplied()
    }
}
