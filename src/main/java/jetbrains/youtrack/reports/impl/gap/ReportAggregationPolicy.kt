/*
 * Exposes a persisted aggregation policy as a report field provider, binding its entity through
 * entityDelegate and presenting its field as a filter field link.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.FilterFieldLink
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.reports.impl.XdAggregationPolicy

open class ReportAggregationPolicy : ReportFieldProvider() {
    override val xdEntity: XdAggregationPolicy by entityDelegate()

    /**
     * The link is built from the fixed property names predefinedFieldPresentation and
     * customFieldPrototype.
     */
    override var field: FilterField by delegate {
        FilterFieldLink("predefinedFieldPresentation", "customFieldPrototype")
    }
}
