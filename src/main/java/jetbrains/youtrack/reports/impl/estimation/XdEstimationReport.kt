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
import kotlinx.dnq.util.getEntityType
import kotlinx.dnq.util.hasChanges

class XdEstimationReport(entity: Entity) : XdReport<EstimationReportDataJson>(entity) {

    companion object : XdReportEntityType<EstimationReportDataJson, XdEstimationReport>("EstimationReport")

    var estimationField by xdLink1(XdCustomFieldPrototype, onDelete = OnDeletePolicy.CASCADE)
    var groupBy by xdLink0_1(XdCustomFieldPrototype, onDelete = OnDeletePolicy.CLEAR)
    var groupByPresentation by xdStringProp()
    var board: XdAgile? by xdLink0_1(XdAgile, "groupByBoard", onDelete = OnDeletePolicy.CLEAR)
    val attachedFields by xdLink0_N(XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    // Built on each access from the DB names of the group-by properties
    private val fieldAdapter: FilterFieldAdapter
        get() = FilterFieldAdapter(
            XdEstimationReport::groupByPresentation.getDBName(XdEstimationReport::class.getEntityType()),
            XdEstimationReport::groupBy.getDBName(XdEstimationReport::class.getEntityType()),
            XdEstimationReport::board.getDBName(XdEstimationReport::class.getEntityType()),
            null,
            null
        )

    override fun getUsedCustomFields(): Iterable<XdCustomFieldPrototype> {
        return listOfNotNull(estimationField, groupBy) + attachedFields.toList().mapNotNull { it.customFieldPrototype }
    }

    override fun requiresRecalculation(): Boolean =
        super.requiresRecalculation() ||
                (hasChanges(XdEstimationReport::estimationField)) ||
                (hasChanges(XdEstimationReport::groupBy)) ||
                (hasChanges(XdEstimationReport::groupByPresentation)) ||
                (hasRealChanges(XdEstimationReport::attachedFields))

    val fieldProvider: FieldProvider
        get() = object : FieldProvider {
            override fun getPredefinedFieldPresentation(): String? {
                return groupByPresentation
            }

            override fun getCustomFieldPrototype(): XdCustomFieldPrototype? {
                return groupBy
            }
        }

    val filterField: IField?
        get() = fieldAdapter.getField(entity)
}
