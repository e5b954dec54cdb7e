/*
 * Exposes a stored matrix report as a resource whose properties read and write the underlying
 * report entity through delegates. The two axes and the aggregation policy are linked records,
 * while sort orders, date groupings and presentation are plain stored values. Report data is
 * looked up on demand from the reports service and wrapped together with this report. updateFrom
 * copies an incoming report onto this one: base fields first, then the plain values, then the
 * linked records.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.saveOrUpdate
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.matrix.MatrixReportDataJson
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.gap.IssueReportSortOrder
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy
import jetbrains.youtrack.reports.impl.gap.ReportAxis
import jetbrains.youtrack.reports.impl.gap.axisSortOrderDelegate
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty

public open class MatrixReport() : Report<MatrixReportData>() {
    override val xdEntity: XdMatrixReport by entityDelegate()

    /**
     * The Kotlin name differs from the stored link name, so the x and y axes persist under
     * "xReportAxis" and "yReportAxis".
     */
    public var xaxis: ReportAxis? by directed<ReportAxis>().by("xReportAxis")
    public var yaxis: ReportAxis? by directed<ReportAxis>().by("yReportAxis")
    public var xsortOrder: IssueReportSortOrder by delegate { axisSortOrderDelegate("xSortOrder") }
    public var ysortOrder: IssueReportSortOrder by delegate { axisSortOrderDelegate("ySortOrder") }
    public var aggregationPolicy by directed<ReportAggregationPolicy>()
    /**
     * Nullable, so an axis with no date grouping reads back as null.
     */
    public var xgrouping: DateGroupingOption? by nullableDelegate { dateGroupingOptionDelegate("xGrouping") }
    public var ygrouping: DateGroupingOption? by nullableDelegate { dateGroupingOptionDelegate("yGrouping") }

    // Stored as the enum ordinal; any stored value other than 1 reads as DEFAULT.
    public var presentation: IssueReportPresentation by delegate {
        object : PropertyDelegate<MatrixReport, IssueReportPresentation>() {
            override fun getValue(thisRef: MatrixReport, property: KProperty<*>): IssueReportPresentation {
                val name = name(property)
                // Reading as a boxed Int lets a missing value come back as null, which fails the
                // check below and yields DEFAULT.
                val v = PrimitiveAssociationSemantics.get(thisRef.entity, name, Int::class.javaObjectType, null) as Int?
                if (v != 1) return IssueReportPresentation.DEFAULT
                return IssueReportPresentation.MATRIX;
            }

            override fun setValue(thisRef: MatrixReport, property: KProperty<*>, value: IssueReportPresentation) {
                PrimitiveAssociationSemantics.set(thisRef.entity, name(property), value.ordinal, Int::class.javaObjectType)
            }
        }
    }

    override val data: MatrixReportData? get() {
        // When the service has no data for this report, the result is null and the property
        // returns null.
        val data = reportsService.tryGetData(entity.toXd<XdReport<*>>()) as MatrixReportDataJson?
        if (data != null) {
            return MatrixReportData(data, this)
        } else {
            return null
        }
    }

    override fun updateFrom(that: Entity) {
        // The shared Report fields are applied before the matrix-specific ones.
        super<Report>.updateFrom(that)
        // The cast throws if the incoming entity is not a MatrixReport.
        val that = that as MatrixReport
        val simpleProperties = arrayListOf(MatrixReport::ysortOrder, MatrixReport::ygrouping, MatrixReport::xsortOrder, MatrixReport::xgrouping, MatrixReport::presentation)
        for (property in simpleProperties){
           this.apply(that, property)
        }
        // The axes and the policy are linked records, so they go through saveOrUpdate rather than
        // the plain value copy above.
        saveOrUpdate(that, MatrixReport::xaxis)
        saveOrUpdate(that, MatrixReport::yaxis)
        saveOrUpdate(that, MatrixReport::aggregationPolicy)
    }
}
