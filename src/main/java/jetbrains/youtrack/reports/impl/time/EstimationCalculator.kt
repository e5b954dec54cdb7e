package jetbrains.youtrack.reports.impl.time

/**
 * Keeps its seen-issue set across calls, so use one instance per total.
 */
class EstimationCalculator {
    private val issues = hashSetOf<String?>()

    // Adds an issue's estimation only the first time that issue is seen
    infix fun Int.plusEstimation(loggedWork: LoggedWorkItem): Int {
        // Example: 0 plusEstimation (issue X, 5) plusEstimation (issue X, 5) gives 5, not 10. A
        // null issueId also counts as one issue.
        if (issues.contains(loggedWork.issueId)) {
            return this
        }
        issues.add(loggedWork.issueId)
        return this + loggedWork.estimation
    }
}
