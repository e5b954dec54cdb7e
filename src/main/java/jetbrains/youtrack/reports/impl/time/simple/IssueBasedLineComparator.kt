/*
 * Orders report lines by project key as text, then by issue number as a number, so ABC-9 sorts
 * before ABC-10. A null line counts as an empty key with number zero.
 */
package jetbrains.youtrack.reports.impl.time.simple

import java.util.Comparator

object IssueBasedLineComparator : Comparator<TimeReportLineView> {

    val nullPair = "" to 0L

    override fun compare(line1: TimeReportLineView?, line2: TimeReportLineView?): Int {
        val l1 = line1.sortedBy()
        val l2 = line2.sortedBy()
        val result = l1.first.compareTo(l2.first)
        return if (result != 0) result else l1.second.compareTo(l2.second)
    }

    // Splits an issue id into its project key and its numeric part
    private fun TimeReportLineView?.sortedBy(): Pair<String, Long> =
        when (this) {
            null -> nullPair
            else -> issueId!!.split('-').let { splitted ->
                splitted[0] to splitted[1].toLong()
            }
        }
}
