/*
 * Maps the stored ids 0 and 1 to the default and pie presentations. byId throws
 * IllegalArgumentException for any other id.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

enum class FlatDistributionReportPresentation(val id : Int) {
    DEFAULT(0), PIE(1);

    companion object {
        fun byId(id: Int): FlatDistributionReportPresentation {
            return when (id) {
                0 -> DEFAULT
                1 -> PIE
                else -> throw IllegalArgumentException()
            }
        }
    }
}
