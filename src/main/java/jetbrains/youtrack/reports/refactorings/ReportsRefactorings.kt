/*
 * Provides a Spring bean that supplies the reports refactorings as a RefactoringList, in this
 * order: delete broken agile reports, reset reports stuck calculating, add the configuration
 * scope.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.youtrack.refactoring.RefactoringList
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class ReportsRefactorings {
    @Bean
    open fun reportsRefactoringsList(): RefactoringList {
        return RefactoringList().apply {
            refactorings = listOf(
                RefactoringDeleteIncorrectAgileReports(),
                RefactoringResetCalculatingReportsStatus(),
                RefactoringAddConfigScope()
            )
        }
    }
}
