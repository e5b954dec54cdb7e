/*
 * Stores an estimation report's settings and decides when its results must be recomputed. The
 * settings are the estimated field, an optional group-by field or predefined presentation, an
 * optional board and attached axes. requiresRecalculation ORs the base check with change checks on
 * each of these. The group-by choice is exposed two ways: fieldProvider reads the properties
 * directly, and filterField resolves a field through an adapter built from the properties' DB
 * names.
 */
package jetbrains.youtrack.reports.impl.estimation

import jetbrains.charisma.customfields.persistence.FieldProvider
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.FilterFieldAdapter
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.hasRealChanges
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.hasChanges

class XdEstimationReport(entity: Entity) : XdReport<EstimationReportDataJson>(entity) {

    companion object : XdReportEntityType<EstimationReportDataJson, XdEstimationReport>("EstimationReport")

    /**
     * Deleting the estimated field's prototype deletes the whole report, while deleting a group-by
     * prototype or board only clears that link.
     */
    var estimationField by xdLink1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    var groupBy by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var groupByPresentation by xdStringProp()
    /**
     * Persisted under the link name "groupByBoard", which is the name the adapter's DB-name lookup
     * returns.
     */
    var board: XdAgile? by xdLink0_1(XdAgile, "groupByBoard", onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * Deleting the report deletes its axes, and deleting an axis only drops it from this set.
     */
    val attachedFields by xdLink0_N(XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    // Built on each access from the DB names of the group-by properties
    private val fieldAdapter: FilterFieldAdapter
        get() = FilterFieldAdapter(
            XdEstimationReport::groupByPresentation.getDBName(XdEstimationReport::class.entityType),
            XdEstimationReport::groupBy.getDBName(XdEstimationReport::class.entityType),
            XdEstimationReport::board.getDBName(XdEstimationReport::class.entityType),
            null,
            null
        )

    /**
     * Order is estimationField, then groupBy if set, then axis prototypes; axes without one are
     * skipped and duplicates are kept.
     */
    override val usedCustomFields: Iterable<XdCustomFieldPrototype> get() {
        return listOfNotNull(estimationField, groupBy) + attachedFields.toList().mapNotNull { it.customFieldPrototype }
    }

    override fun requiresRecalculation(): Boolean =
        super.requiresRecalculation() ||
                (hasChanges(XdEstimationReport::estimationField)) ||
                (hasChanges(XdEstimationReport::groupBy)) ||
                (hasChanges(XdEstimationReport::groupByPresentation)) ||
                (hasChanges(XdEstimationReport::board)) ||
                (hasRealChanges(XdEstimationReport::attachedFields))

    /**
     * Each access creates a new provider that reads the report's current values rather than a
     * snapshot.
     */
    val fieldProvider: FieldProvider
        get() = object : FieldProvider {
            override val predefinedFieldPresentation: String?
                get() = groupByPresentation

            override val customFieldPrototype: XdCustomFieldPrototype?
                get() = groupBy
        }

    /**
     * Resolved against this report's own entity, so it reflects the stored group-by values.
     */
    val filterField: IField?
        get() = fieldAdapter.getField(entity)
}
