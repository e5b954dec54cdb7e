/*
 * Presents an estimation report entity whose properties are delegated to the persistent
 * `xdEntity`, merges incoming changes into it, and exposes its computed result. `updateFrom` first
 * runs the base update, then copies the estimation field, grouping and attached axes. Grouping and
 * axes are changed only when the incoming entity provides them. `data` asks the reports service
 * for stored JSON on every read and wraps it, so nothing is cached here.
 */
package jetbrains.youtrack.reports.impl.estimation.gap

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.NullableFilterFieldLink
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.estimation.XdEstimationReport
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAxis

open class EstimationReport : Report<EstimationReportData>() {
    override val xdEntity: XdEstimationReport by entityDelegate()
    var estimationField: CustomField? by directed(CustomField::class.java)
    var grouping: FilterField? by nullableDelegate {
        NullableFilterFieldLink("groupByPresentation", "groupBy", "groupByBoard")
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // The cast throws ClassCastException if the incoming entity is not an EstimationReport, so
        // updates only accept this type.
        that as EstimationReport

        applyLink(that, EstimationReport::estimationField)

        // The grouping is resolved through `find()`, so the stored value is the looked-up field; a
        // null incoming grouping clears it.
        if (that.provides(EstimationReport::grouping)) {
            this.grouping = that.grouping?.find()
        }

        if (that.provides(EstimationReport::attachedFields)) {
            // existing axes are dropped before the incoming ones are applied
            attachedFields.forEach { it.delete() }
            applyCollection(that, EstimationReport::attachedFields, EstimationReportUpdateFromSavedAttachedFields)
        }
    }

    var attachedFields: Collection<ReportAxis> by directed_many(ReportAxis::class.java)

    override val data: EstimationReportData?
        get() {
            // Each read of `data` calls the service again, so repeated reads cost repeated
            // lookups.
            val jsonData = reportsService.tryGetData(xdEntity)
            // Yields null when the service has no data for this report, instead of an empty
            // result.
            return jsonData?.let { EstimationReportData(jsonData) }
        }
}
