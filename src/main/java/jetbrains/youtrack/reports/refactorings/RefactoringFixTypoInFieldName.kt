/*
 * Moves a misspelled string property to its corrected key on every report axis, working on the raw
 * entities, then marks the refactoring applied.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.impl.XdReportAxis
import kotlinx.dnq.query.asSequence

open class RefactoringFixTypoInFieldName : XdRefactoring() {

    override fun apply() {
        XdReportAxis.all().asSequence()
            .map { it.entity }
            .forEach {
                val property = it.getProperty(OLD_NAME)
                // Axes where the old property is absent or not a string are left untouched.
                if (property is String) {
                    it.setProperty(NEW_NAME, property)
                    it.deleteProperty(OLD_NAME)
                }
            }
        markApplied()
    }

    companion object {
        val OLD_NAME = "predefindFieldPresentation"
        val NEW_NAME = "predefinedFieldPresentation"
    }

}
