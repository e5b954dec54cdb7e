/*
 * Gives each report presentation mode a numeric id, and byId maps 0 or 1 back while throwing for
 * any other id.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

enum class IssueReportPresentation(val id: Int) {
    DEFAULT(0),
    MATRIX(1);

    companion object {
        fun byId(id: Int) = when (id) {
            0 -> DEFAULT
            1 -> MATRIX
            else -> throw IllegalArgumentException()
        }
    }
}
