/*
 * Exposes a transition distribution report as a REST resource backed by an
 * XdAbstractTransitionReport entity, with its time range, custom field, x axis, x sort order and
 * presentation as delegated properties. Each property reads and writes the stored entity through
 * its delegate. Presentation is mapped by hand between an integer property and the
 * FlatDistributionReportPresentation enum. Computed data comes from the reports service and is
 * wrapped together with this report. updateFrom runs the base update first and then copies these
 * report-specific fields from the incoming resource.
 */
package jetbrains.youtrack.reports.impl.distribution.transition.gap

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.saveOrUpdate
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.gap.FlatDistributionReportData
import jetbrains.youtrack.reports.impl.distribution.transition.XdAbstractTransitionReport
import jetbrains.youtrack.reports.impl.gap.IssueReportSortOrder
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAxis
import jetbrains.youtrack.reports.impl.gap.axisSortOrderDelegate
import jetbrains.youtrack.reports.impl.gap.ranges.AbstractTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.TimeRangeLinkDelegate
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty

open class AbstractTransitionReport : Report<FlatDistributionReportData>() {
    private val xdEntityDelegate = entityDelegate<XdAbstractTransitionReport>()

    override val xdEntity: XdAbstractTransitionReport by xdEntityDelegate

    var range by nullableDelegate<AbstractTimeRange> { TimeRangeLinkDelegate<AbstractTransitionReport>() }

    var customField by directed(CustomField::class.java).by("customFieldPrototype")

    var xsortOrder by delegate<IssueReportSortOrder> { axisSortOrderDelegate("xSortOrder") }

    var xaxis by directed(ReportAxis::class.java).by("xAxis")

    // Stored as an integer flag: 1 means pie, anything else means default
    var presentation by delegate<FlatDistributionReportPresentation> {
        object : PropertyDelegate<AbstractTransitionReport, FlatDistributionReportPresentation>(simple()) {
            override fun getValue(thisRef: AbstractTransitionReport, property: KProperty<*>): FlatDistributionReportPresentation {
                // The property is read as a nullable boxed Int, so an unset value gives null;
                // null, 0 or any value other than 1 all read back as DEFAULT.
                val presentationFlag = PrimitiveAssociationSemantics.get(thisRef.entity, name(property),
                        Int::class.javaObjectType, null) as Int?
                return when (presentationFlag) {
                    1 -> FlatDistributionReportPresentation.PIE
                    else -> FlatDistributionReportPresentation.DEFAULT
                }
            }

            override fun setValue(thisRef: AbstractTransitionReport, property: KProperty<*>, value: FlatDistributionReportPresentation) {
                // DEFAULT is written as 0 and PIE as 1, which matches the reader above; any other
                // enum constant is rejected with a localized error tied to this property's name.
                when (value) {
                    FlatDistributionReportPresentation.DEFAULT -> PrimitiveAssociationSemantics.set(thisRef.entity,
                            name(property), 0, Int::class.javaObjectType)
                    FlatDistributionReportPresentation.PIE -> PrimitiveAssociationSemantics.set(thisRef.entity,
                            name(property), 1, Int::class.javaObjectType)
                    else -> throw LocalizedFieldException(property.name, thisRef::class.java, null,
                            "FlatDistributionReport.unrecognized_presentation")
                }
            }
        }
    }

    override val data: FlatDistributionReportData? get() {
        // tryGetData can return null, and then data is null as well; a non-null result is cast to
        // ColumnsDataJson before it is wrapped.
        val data = reportsService.tryGetData(this.entity.toXd<XdReport<*>>()) as ColumnsDataJson?
        return data?.let { FlatDistributionReportData(it, this) }
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The cast comes after the base update, so a non-AbstractTransitionReport argument throws
        // only once the base update has already run.
        that as AbstractTransitionReport

        // The range is applied with a lambda that reads the incoming report's range, not with the
        // plain property copy used for xsortOrder and presentation.
        apply(that, AbstractTransitionReport::range, { it.range })
        applyLink(that, AbstractTransitionReport::customField)
        apply(that, AbstractTransitionReport::xsortOrder)
        apply(that, AbstractTransitionReport::presentation)
        // The x axis goes through saveOrUpdate, while the custom field is set with applyLink.
        saveOrUpdate(that, AbstractTransitionReport::xaxis)
    }
}
