/*
 * Holds a Gantt report's stored settings and converts issue field values to days. getValueInDays
 * turns an issue's estimation or spent-time value into days. XdGanttReport stores the fields, link
 * types with their directions, the start date field and the time units, and owns one capacity
 * child config and one work-schedule child config. constructor sets defaults, beforeFlush rejects
 * invalid settings with localized messages, and requiresRecalculation lists the property changes
 * that force the report to be recomputed. The two error hooks keep wikifiedError in step with the
 * base error state.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.reports.ReportCalculationException
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp

// Period fields are converted via the working minutes per day; numeric fields are scaled by the time unit (days by default).
fun XdIssue.getValueInDays(prototype: XdCustomFieldPrototype?, timeUnit: XdTimeUnit?): Double {
    // A missing prototype yields 0.0 instead of failing, so a report without a spent-time field
    // contributes nothing.
    if (prototype == null) return 0.0
    val type = prototype.type
    // When no unit is set, the DAY unit's factor is used.
    val unitAsDays = timeUnit?.asDays() ?: XdTimeUnit.DAY.asDays()
    return when {
        // Types are matched by identity against the shared field-type objects; period values
        // ignore timeUnit, so with 480 minutes a day, 960 minutes gives 2.0.
        type === periodFieldType -> {
            val value = periodFieldType.getValueInMinutes(this, prototype as XdAbstractCustomFieldPrototype)
            value?.toDouble()?.div(workTimeSettings.minutesADay) ?: 0.0
        }
        // An unset integer gives 0.0; otherwise, for example, 3 with a unit whose asDays is 0.5
        // gives 1.5.
        type === integerFieldType -> (prototype.getValue(this) as Int?)
                ?.let { intNumber -> intNumber.toDouble() * unitAsDays }
                ?: 0.0
        else -> (prototype.getValue(this) as Double?)
                ?.let { doubleNumber -> doubleNumber * unitAsDays }
                ?: 0.0

    }
}

class XdGanttReport(entity: Entity) : XdReport<GanttReportDataJson>(entity) {
    companion object : XdReportEntityType<GanttReportDataJson, XdGanttReport>("GanttReport")

    /**
     * Required link; deleting the field prototype cascades and deletes the report.
     */
    var estimationField: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    /**
     * Optional; deleting the prototype clears the link, after which getValueInDays returns 0.0 for
     * it.
     */
    var spentTimeField: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * beforeFlush requires at least 1, and constructor sets 1.
     */
    var maxIssueTreeDepth: Int by xdIntProp()

    /**
     * Deleting the link type deletes the report; the Outward flag is turned into a direction by
     * aggregationLinkDirection.
     */
    var aggregationLink: XdIssueLinkPrototype? by xdLink0_1(XdIssueLinkPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    var aggregationLinkOutward: Boolean by xdBooleanProp()
    var dependencyLink: XdIssueLinkPrototype? by xdLink0_1(XdIssueLinkPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    var dependencyLinkOutward: Boolean by xdBooleanProp()
    var from: Long by xdLongProp()
    /**
     * Required children owned by the report, replaced with default instances in constructor.
     */
    var capacityConfig: XdCapacityConfig by xdChild1(XdCapacityConfig::report)
    var workScheduleConfig: XdWorkScheduleConfig by xdChild1(XdWorkScheduleConfig::report)
    var startDateField: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Set from renderExceptionMessage when calculation fails and reset to false by clearError.
     */
    var wikifiedError: Boolean by xdBooleanProp()

    /**
     * Null means getValueInDays falls back to the DAY unit.
     */
    var estimationTimeUnit: XdTimeUnit? by xdLink0_1(XdTimeUnit)
    var spentTimeTimeUnit: XdTimeUnit? by xdLink0_1(XdTimeUnit)

    /**
     * estimationField is not set here, so it must be assigned before the report is flushed.
     */
    override fun constructor() {
        super.constructor()
        aggregationLink = issueLinkTypeAux.subtask
        aggregationLinkOutward = true
        dependencyLink = XdIssueLinkPrototype.find("DEPEND")
        capacityConfig = XdInfiniteCapacityConfig.new()
        workScheduleConfig = XdFieldsBasedWorkScheduleConfig.new()
        maxIssueTreeDepth = 1
    }

    val dependencyLinkDirection: LinkDirection
        get() = if (dependencyLinkOutward) LinkDirection.OUTWARD else LinkDirection.INWARD

    val aggregationLinkDirection: LinkDirection
        get() = if (aggregationLinkOutward) LinkDirection.OUTWARD else LinkDirection.INWARD

    override val usedCustomFields: Iterable<XdCustomFieldPrototype> get() {
        return listOf(estimationField)
    }

    /**
     * Each failed rule aborts the flush; the report entity is passed to userFriendlyFail only
     * while it is not removed.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        // every readable project must have the estimation field attached
        if (BaseApplication.getRequest() != null && !readableProjects.exclude(estimationField.instances.mapDistinct { it.project }).isEmpty) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Estimation_field_should_be_present_for_all_projects")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Estimation_field_should_be_present_for_all_projects"), this)
        }
        val estimationType = estimationField.type
        if (estimationType !== periodFieldType && estimationType !== integerFieldType && estimationType !== floatFieldType) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Wrong_estimation_type")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Wrong_estimation_type"), this)
        }
        val spentTimeType = spentTimeField?.type
        // A null spent-time type means no field is set and is allowed.
        if (spentTimeType != periodFieldType && spentTimeType != integerFieldType && spentTimeType != floatFieldType && spentTimeType != null) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Wrong_spent_time_type")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Wrong_spent_time_type"), this)
        }
        // Zero fails as well, so the minimum depth is 1.
        if (maxIssueTreeDepth <= 0) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Issue_tree_depth_can_t_be_negative")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Issue_tree_depth_can_t_be_negative"), this)
        }
        // A null link gives null, not false, so it passes both this check and the next.
        if (aggregationLink?.directed == false) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Aggregation_link_should_be_directed")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Aggregation_link_should_be_directed"), this)
        }
        if (dependencyLink?.directed == false) {
            if (isRemoved) userFriendlyFail(localizer.localizedMsg("GanttReport.Dependency_link_should_be_directed")) else userFriendlyFail(localizer.localizedMsg("GanttReport.Dependency_link_should_be_directed"), this)
        }
    }

    /**
     * True if any listed property changed in the current transaction; a new setting that affects
     * the output needs its own hasChanges entry here.
     */
    override fun requiresRecalculation(): Boolean {
        return super.requiresRecalculation() ||
                hasChanges(XdGanttReport::estimationField) ||
                hasChanges(XdGanttReport::spentTimeField) ||
                hasChanges(XdGanttReport::maxIssueTreeDepth) ||
                hasChanges(XdGanttReport::aggregationLink) ||
                hasChanges(XdGanttReport::aggregationLinkOutward) ||
                hasChanges(XdGanttReport::dependencyLink) ||
                hasChanges(XdGanttReport::dependencyLinkOutward) ||
                hasChanges(XdGanttReport::from) ||
                hasChanges(XdGanttReport::capacityConfig) ||
                hasChanges(XdGanttReport::workScheduleConfig) ||
                hasChanges(XdGanttReport::startDateField) ||
                hasChanges(XdGanttReport::estimationTimeUnit) ||
                hasChanges(XdGanttReport::spentTimeTimeUnit)
    }

    override fun handleReportCalculationException(e: ReportCalculationException) {
        super.handleReportCalculationException(e)
        // Runs after the base handling, recording whether the message was rendered as wiki.
        wikifiedError = e.renderExceptionMessage()
    }

    override fun clearError() {
        super.clearError()
        wikifiedError = false
    }
}
