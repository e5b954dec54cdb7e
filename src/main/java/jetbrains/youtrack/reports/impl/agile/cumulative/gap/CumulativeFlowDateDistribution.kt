/*
 * Holds one point of a cumulative flow chart: a date label and its values. Every instance reports
 * the same fixed id "sample".
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.ValuePresentation

@Suppress("ClassName", "UNUSED_PARAMETER")
@JvmDefaultWithCompatibility
open class CumulativeFlowDateDistribution(open val date: String = "", open val values: List<ValuePresentation> = listOf<ValuePresentation>()) : Entity() {

    override val id: String
        get() {
            return "sample"
        }

    override fun isAccessible(): Boolean {
        return true
    }
}
