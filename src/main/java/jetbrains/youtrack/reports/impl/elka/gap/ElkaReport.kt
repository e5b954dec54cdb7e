/*
 * Exposes an Elka report as a REST resource backed by an XdElkaReport entity. Property delegates
 * bind its time range, series, default group, project groups and projects to that entity. Computed
 * chart data is read from the reports service. updateFrom merges an incoming report: base fields
 * are applied first, then each own property is replaced. Nested settings are resolved with
 * findOrCreate, and any stored project group the incoming report lacks is deleted.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.bidir
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.gaprest.db.helpers.directed_collection
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.elka.ElkaReportDataJson
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ranges.AbstractTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.TimeRangeLinkDelegate
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.toXd

class ElkaReport : Report<ElkaReportData>() {
    override val xdEntity: XdElkaReport by entityDelegate()

    var range: AbstractTimeRange? by nullableDelegate { TimeRangeLinkDelegate<ElkaReport>() }

    var series: Collection<ElkaSeriesSettings> by directed_many(ElkaSeriesSettings::class.java).by("serieses")

    var defaultGroup: ElkaDefaultGroupSettings? by bidir(ElkaDefaultGroupSettings::report)

    var projectGroups: Collection<ElkaProjectGroupSettings> by bidir_many(ElkaProjectGroupSettings::class.java, ElkaProjectGroupSettings::report)

    /**
     * Reads of projects are wrapped in a SortedProjectsIterable built from the delegate's source,
     * name and type.
     */
    override var projects: Collection<Project> by directed_collection(Project::class.java) { source, name, type ->
        SortedProjectsIterable(source, name, type)
    }

    /**
     * Yields null when the service has no data for this report; otherwise the stored JSON is cast
     * and wrapped.
     */
    override val data: ElkaReportData?
        get() = (reportsService.tryGetData(entity.toXd<XdReport<*>>()) as ElkaReportDataJson?)
                ?.let { ElkaReportData(it) }

    override fun updateFrom(that: Entity) {
        // Base-class fields are merged before the Elka-specific ones below.
        super.updateFrom(that)

        apply(that, ElkaReport::range) { it.range }
        // Each incoming series is matched to an existing stored series or newly created.
        applyCollection(that, ElkaReport::series) { it.series.map { s -> s.findOrCreate() } }
        apply(that, ElkaReport::defaultGroup) { it.defaultGroup?.findOrCreate(ElkaReportUpdateFromSavedDefaultGroup(this)) }
        applyCollection(that, ElkaReport::projectGroups) {
            // Incoming groups are resolved first so the loop below can compare them with the
            // groups currently stored.
            val result = it.projectGroups.map { group -> group.findOrCreate(ElkaReportUpdateFromSavedProjectGroup(this)) }
            // groups missing from the incoming report are removed
            projectGroups.forEach { group ->
                if (!result.contains(group)) {
                    group.delete()
                }
            }
            // The resolved list becomes the new value of projectGroups.
            result
        }
    }
}
