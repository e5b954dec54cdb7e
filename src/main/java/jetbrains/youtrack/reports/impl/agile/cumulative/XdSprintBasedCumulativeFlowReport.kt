/*
 * A cumulative flow report bound to one agile sprint, whose series are the board's columns. On
 * flush, a new report gets a generated name if it has none, then runs the parent's flush logic,
 * then takes the board owner and is hidden. The series index, labels and colors all walk the
 * board's sorted columns in the same order, so a series position matches its label and color.
 * Reading is refused whenever the board is invalid.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import java.util.HashMap
import java.util.UUID

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdAgileColumn
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.status.invalid
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.agile.XdSprintBasedReport

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink1

@Suppress("EqualsOrHashCode", "EqualsAndHashcode", "unused")
class XdSprintBasedCumulativeFlowReport(entity: Entity) : XdCumulativeFlowReport(entity), XdSprintBasedReport {

    companion object : XdReportEntityType<CumulativeFlowReportDataJson, XdSprintBasedCumulativeFlowReport>("SprintBasedCumulativeFlowReport")

    /**
     * Deleting the sprint also deletes this report.
     */
    override var sprint by xdLink1(XdSprint, onTargetDelete = OnDeletePolicy.CASCADE)

    override val aggregationField: IField? = null

    override fun beforeFlush() {
        val agile: XdAgile = sprint.agile
        // Only new reports whose name is null or blank get a generated one: the board id, the
        // sprint name and a random UUID, joined by hyphens.
        if (isNew && getSafe(XdReport<*>::name).isNullOrBlank()) {
            name = "${agile.entityId}-${sprint.name}-${UUID.randomUUID()}"
        }
        super<XdCumulativeFlowReport>.beforeFlush()
        // Owner and hidden are set only on creation, after the parent's beforeFlush has run.
        if (isNew) {
            owner = agile.owner
            hidden = true
        }
    }

    override fun canRead(user: XdUser): Boolean {
        return if (sprint.agile.invalid) {
            false
        } else {
            super<XdCumulativeFlowReport>.canRead(user) || canReadThis(user)
        }
    }

    /**
     * A changed sprint forces recalculation even when the parent reports no changes.
     */
    override fun requiresRecalculation() = super<XdCumulativeFlowReport>.requiresRecalculation() || hasChanges(XdSprintBasedCumulativeFlowReport::sprint)

    override val xLabel: String get() {
        return if (sprint.isUnscheduled) {
            localizer.localizedMsg("CalculateCumulativeFlowJob.Timeline_last_two_weeks")
        } else {
            localizer.localizedMsg("CalculateCumulativeFlowJob.Sprint_timeline")
        }
    }

    override val customFieldPrototype: XdCustomFieldPrototype get() {
        // Throws if the board has no state prototype.
        return sprint.agile.statePrototype!!
    }

    override val seriesIndex: Map<String, Int> get() {
        // All presentations of one column share that column's index. For example, columns [Open]
        // and [In Progress, Review] give Open→0, In Progress→1 and Review→1. A presentation that
        // appears in two columns keeps the later index.
        var index = 0
        val res = HashMap<String, Int>()
        for (column in getSortedColumns()) {
            for (presentation in column.allPresentations) {
                res[presentation] = index
            }
            index++
        }
        return res
    }

    override val columnPresentations: List<String> get() {
        // Gives one label per column, with its presentations joined by a comma and a space.
        return getSortedColumns().map { it.allPresentations.joinToString(", ") }.toList()
    }

    override val columnColors: List<IndexedPallet> get() {
        return getSortedColumns().map { IndexedPallet.getByIndex(findColumnColorIndex(it)) }.toList()
    }

    // Inherited both abstract (XdCumulativeFlowReport) and with a body (XdSprintBasedReport)
    override val issues get() = super<XdSprintBasedReport>.issues

    override fun datePeriod(now: Long) = super<XdSprintBasedReport>.datePeriod(now)

    /**
     * Reads the columns again on every call, so each derived property sees the current board.
     */
    private fun getSortedColumns() = sprint.agile.getSortedColumns().asSequence()

    private fun findColumnColorIndex(column: XdAgileColumn): Int {
        // The color comes from the first field of the column's first value. A column with no
        // values or fields falls back to index 0.
        return column.fieldValues.firstOrNull()?.fields?.firstOrNull()?.colorIndex ?: 0
    }

}
