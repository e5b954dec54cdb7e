/*
 * Persists a custom distribution report that links a time range, series settings, a default group
 * and project groups, and stores a user-chosen project order as a separator-joined string of
 * project local ids. The order is read back by keeping only ids of readable projects and looking
 * each one up by a rebuilt entity id. When the order is blank or reading it throws, the readable
 * projects are used instead.
 */
package jetbrains.youtrack.reports.impl.elka

import java.util.TreeSet

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toMutableList
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

class XdElkaReport(entity: Entity) : XdReport<ElkaReportDataJson>(entity), RangeReport {

    companion object : XdReportEntityType<ElkaReportDataJson, XdElkaReport>("CustomDistributionReport") {
        const val PROJECT_ORDER_SEPARATOR: String = ","
    }

    var range: XdAbstractTimeRange? by xdLink0_1(XdAbstractTimeRange, onDelete = OnDeletePolicy.CASCADE)

    // Local ids of the projects, joined by PROJECT_ORDER_SEPARATOR
    var projectsOrder by xdStringProp()

    val serieses by xdLink0_N(XdElkaSeriesSettings, onTargetDelete = OnDeletePolicy.CLEAR)

    var defaultGroup: XdElkaDefaultGroupSettings? by xdLink0_1(XdElkaDefaultGroupSettings::report, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.FAIL)

    val projectGroups: XdMutableQuery<XdElkaProjectGroupSettings> by xdLink0_N(XdElkaProjectGroupSettings::report, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.FAIL)

    var orderedProjects: Iterable<XdProject>
        get() {
            val storedProjects = TreeSet<Long>()
            val projects = readableProjects.asSequence()
            // The type id comes from the first readable project and is reused to rebuild full ids
            // as "typeId-localId"; with no readable projects the result is empty.
            val projectEntityTypeId = projects.firstOrNull()?.entityId?.typeId ?: return emptyList()
            projects.forEach { storedProjects.add(it.entityId.localId) }
            // Intersect keeps the stored order but drops duplicates and projects no longer
            // readable, so "5,3,9" with readable {3,5} gives 5 then 3; a non-numeric piece makes
            // toLong throw.
            return (projectsOrder ?: "").split(PROJECT_ORDER_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }.map { it.toLong() }.intersect(storedProjects).mapNotNull { XdProject.tryFindById("$projectEntityTypeId-$it") }
        }
        set(value) {
            projectsOrder = value.map { it.entityId.localId }.joinToString(PROJECT_ORDER_SEPARATOR)
        }

    val safeOrderedProjects: Iterable<XdProject>
        get() {
            return if (projectsOrder.isNullOrBlank()) readableProjects.asIterable()
            else try {
                // A throw here, such as from a malformed projectsOrder, falls back to the readable
                // projects.
                orderedProjects
            } catch (t: Throwable) {
                readableProjects.asIterable()
            }

        }

    override val usedCustomFields: Iterable<XdCustomFieldPrototype>
        get() = (projectGroups.toMutableList<XdElkaGroupSettings>().let { if (defaultGroup != null) it.plus(defaultGroup!!) else it }).flatMap { it.queries.asIterable() }.mapNotNull { it.field.customFieldPrototype }

    override fun findRange(): XdAbstractTimeRange? = range

    override fun requiresRecalculation(): Boolean = super.requiresRecalculation() || hasChanges(XdElkaReport::defaultGroup) || hasChanges(XdElkaReport::projectGroups)
            || hasChanges(XdElkaReport::range) || hasChanges(XdElkaReport::serieses) || hasChanges(XdElkaReport::projectsOrder)

}
