/*
 * Average-age interval report. Beyond the window size, it holds one custom field and a collection
 * of bundle elements, stored through the links customFieldPrototype and states. Its data comes
 * from the reports service when a result exists.
 */
package jetbrains.youtrack.reports.impl.history.interval.gap

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.history.interval.IntervalReportDataJson
import jetbrains.youtrack.reports.impl.history.interval.XdAverageAgeReport

open class AverageAgeReport : AbstractIntervalReport() {

    override val xdEntity by entityDelegate<XdAverageAgeReport>()

    var customField: CustomField? by directed(CustomField::class.java).by("customFieldPrototype")


    var values: Collection<BundleElement> by directed_many(BundleElement::class.java).by("states")


    /**
     * This is null when tryGetData yields nothing. Otherwise the JSON result is wrapped so that
     * its parallel arrays can be read as groups.
     */
    override val data: IntervalReportData?
        get() = ((reportsService.tryGetData(xdEntity) as IntervalReportDataJson?)?.let { IntervalReportData(it) })

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyLink(that, AverageAgeReport::customField)
        // Each incoming element is passed through find before the collection is applied. This
        // happens after the base fields and the custom field link are copied.
        applyCollection(that, AverageAgeReport::values) { report -> report.values.map { it.find() } }
    }
}
