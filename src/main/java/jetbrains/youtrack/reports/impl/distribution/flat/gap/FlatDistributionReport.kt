/*
 * Exposes a flat distribution report entity as a resource with an x axis, aggregation policy, sort
 * order and presentation mode. Each read of data fetches from reportsService and wraps the result
 * with this report. updateFrom runs the base update first, then copies this type's own settings
 * from the incoming entity. The presentation mode is persisted as an integer property through
 * PresentationDelegate.
 */
package jetbrains.youtrack.reports.impl.distribution.flat.gap

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.saveOrUpdate
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.gap.IssueReportSortOrder
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy
import jetbrains.youtrack.reports.impl.gap.ReportAxis
import jetbrains.youtrack.reports.impl.gap.axisSortOrderDelegate
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty

open class FlatDistributionReport : Report<FlatDistributionReportData>() {
  open var presentation: FlatDistributionReportPresentation by delegate { PresentationDelegate }

  /**
   * Yields null when reportsService has nothing for this entity; a non-null result must be a
   * ColumnsDataJson or the cast throws.
   */
  override val data: FlatDistributionReportData?
    get() = (reportsService.tryGetData(entity.toXd<XdReport<*>>()) as ColumnsDataJson?)
        ?.let { FlatDistributionReportData(it, this) }

  override val xdEntity: XdFlatDistributionReport by entityDelegate()

  /**
   * The cast throws ClassCastException for any other report type; sort order and presentation go
   * through apply, while the nullable axis and aggregation policy references go through
   * saveOrUpdate.
   */
  override fun updateFrom(that: Entity) {
    super.updateFrom(that)
    that as FlatDistributionReport
    apply(that, FlatDistributionReport::xsortOrder)
    apply(that, FlatDistributionReport::presentation)

    saveOrUpdate(that, FlatDistributionReport::xaxis)
    saveOrUpdate(that, FlatDistributionReport::aggregationPolicy)
  }

  var xsortOrder: IssueReportSortOrder by delegate { axisSortOrderDelegate("xSortOrder") }
  /**
   * Stored under the explicit name xReportAxis rather than the property name.
   */
  var xaxis: ReportAxis? by directed(ReportAxis::class.java).by("xReportAxis")
  var aggregationPolicy: ReportAggregationPolicy? by directed(ReportAggregationPolicy::class.java)

  companion object {
    // Stores the presentation as an integer property: 1 for PIE, 0 (or missing) for DEFAULT
    object PresentationDelegate : PropertyDelegate<Report<*>, FlatDistributionReportPresentation>() {
      override fun getValue(thisRef: Report<*>, property: KProperty<*>): FlatDistributionReportPresentation {
        // A missing property reads as null and maps to DEFAULT; any stored number other than 1,
        // such as 2, also maps to DEFAULT.
        val stored = PrimitiveAssociationSemantics.get(thisRef.entity, name(property), Int::class.javaObjectType, null) as Int?
        return if (stored == 1) FlatDistributionReportPresentation.PIE
        else FlatDistributionReportPresentation.DEFAULT
      }

      override fun setValue(thisRef: Report<*>, property: KProperty<*>, value: FlatDistributionReportPresentation) {
        // Chaining .let {} turns the when into an expression, so the compiler demands a branch for
        // every presentation value.
        when (value) {
          FlatDistributionReportPresentation.PIE -> PrimitiveAssociationSemantics.set(thisRef.entity, name(property), 1, Int::class.javaObjectType)
          FlatDistributionReportPresentation.DEFAULT -> PrimitiveAssociationSemantics.set(thisRef.entity, name(property), 0, Int::class.javaObjectType)
        }.let { }
      }
    }
  }
}
