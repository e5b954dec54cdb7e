/*
 * Stores the report settings of one agile board as a required child entity of XdAgile, created
 * with the ALL_TASKS filter and a COUNT y axis. The issuesQuery getter returns either the board's
 * swimlane filter query or the stored subquery. The two estimation getters resolve custom field
 * prototypes from their own links first and then from the board. Before a flush, a new or changed
 * y axis is checked against the board's time tracking or an estimation field that can be resolved.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.Localization
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.constrainsValidationException
import jetbrains.youtrack.api.search.QueryContainer
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

class XdAgileReportSettings(entity: Entity) : XdEntity(entity), QueryContainer {
    companion object : XdNaturalEntityType<XdAgileReportSettings>("AgileReportSettings", TransientStoreContainer)

    var subQuery: String? by xdStringProp()
    var doNotUseBurndown: Boolean by xdBooleanProp()

    var doNotUseBurndownTimeTracking: Boolean by xdBooleanProp()

    var estimationBurndownPrototype: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)

    var originalEstimationBurndownPrototype: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)

    var agile by xdParent(XdAgile::reportSettings)

    var filterType by xdLink1(XdAgileReportFilterType)

    var yAxis by xdLink1(XdBurndownYAxis)

    /**
     * Both links are declared with xdLink1 and are therefore required, so defaults are set on
     * creation. Because the y axis starts as COUNT, both estimation getters return null until it
     * changes.
     */
    override fun constructor() {
        super.constructor()

        filterType = XdAgileReportFilterType.ALL_TASKS
        yAxis = XdBurndownYAxis.COUNT
    }

    /**
     * Exposes the QueryContainer query through the stored subQuery property.
     */
    override var query: String?
        get() = subQuery
        set(value) {
            subQuery = value
        }

    val owner: XdUser
        get() = agile.owner

    val issuesQuery: String?
        get() {
            val swimlaneSettings = agile.swimlaneSettings
            // With ALL_TASKS and swimlane settings on the board, the swimlane filter query is
            // used. QUERY, or a board with no swimlane settings, falls back to subQuery, which may
            // be null.
            return if (filterType == XdAgileReportFilterType.ALL_TASKS && swimlaneSettings != null) {
                swimlaneSettings.filterSwimlanesQuery
            } else { subQuery }
        }

    override fun beforeFlush() {
        super.beforeFlush()

        // The check runs only when the entity is new or yAxis changed, so edits to other fields
        // skip it.
        if (isNew || hasChanges(XdAgileReportSettings::yAxis)) {
            if (yAxis == XdBurndownYAxis.ESTIMATION_AND_SPENT_TIME) {
                if (!agile.canUseTimeTracking) {
                    throw constrainsValidationException(this, Localization.cantUseTimeTracking())
                }
            } else if (yAxis == XdBurndownYAxis.ESTIMATION) {
                // This is non-null only if estimationBurndownPrototype or the board's
                // timePrototype is set.
                if (estimationPrototype == null) {
                    throw constrainsValidationException(this, Localization.cantUseEstimation())
                }
            }
        }
    }

    val estimationPrototype: XdCustomFieldPrototype?
        get() {
            if (yAxis == XdBurndownYAxis.COUNT)
                return null
            // The link on these settings takes precedence over the board's timePrototype.
            return estimationBurndownPrototype
                ?: agile.timePrototype
        }

    val originalEstimationPrototype: XdCustomFieldPrototype?
        get() {
            if (yAxis == XdBurndownYAxis.COUNT) return null

            val estPrototype = estimationPrototype ?: return null
            val originalPrototype =
                originalEstimationBurndownPrototype
                    ?: agile.originalEstimation
                    ?: return null

            // A prototype is returned only when both fields share a type and are different
            // entities. If both resolve to the same prototype, or their types differ, the result
            // is null.
            if (estPrototype.type == originalPrototype.type && estPrototype != originalPrototype)
                return originalPrototype

            return null
        }
}

/**
 * Each XdAgile holds exactly one settings child, and its agile parent link points back to that
 * board.
 */
var XdAgile.reportSettings: XdAgileReportSettings by xdChild1(XdAgileReportSettings::agile)
