/*
 * Exposes a Gantt report over the REST layer, backed by an XdGanttReport entity. It holds the
 * estimation, spent-time and start-date fields, the aggregation and dependency link types, a tree
 * depth, a start value, and the work-schedule and capacity configs. The companion maps each
 * persistent config entity type to its REST class, so the config delegates can wrap raw entities
 * in the right type. updateFrom copies an incoming report's values onto this one, and data builds
 * the chart data from whatever reportsService has stored for the entity.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.link.IssueLinkType
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.gantt.GanttReportDataBuilder
import jetbrains.youtrack.reports.impl.gantt.GanttReportDataJson
import jetbrains.youtrack.reports.impl.gantt.XdFieldsBasedWorkScheduleConfig
import jetbrains.youtrack.reports.impl.gantt.XdGanttReport
import jetbrains.youtrack.reports.impl.gantt.XdInfiniteCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.XdMaxWorkInProgressCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.CapacityConfig
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.InfiniteCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.MaxWorkInProgressCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.gap.schedule.FieldsBasedWorkScheduleConfig
import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig
import jetbrains.youtrack.reports.impl.gap.Report

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

class GanttReport : Report<GanttReportData>() {

    companion object {
        /**
         * Keys are persistent entity types and values are the REST classes used to wrap them;
         * lookups for a key not listed here fall back to Report::class.java.
         */
        private val workScheduleConfigClassesMapping: Map<XdEntityType<XdEntity>, Class<out DatabaseEntity>> = hashMapOf(
                XdFieldsBasedWorkScheduleConfig to FieldsBasedWorkScheduleConfig::class.java
        )
        private val capacityConfigClassesMapping: Map<XdEntityType<XdEntity>, Class<out DatabaseEntity>> = hashMapOf(
                XdMaxWorkInProgressCapacityConfig to MaxWorkInProgressCapacityConfig::class.java,
                XdInfiniteCapacityConfig to InfiniteCapacityConfig::class.java
        )

        internal fun wrapWorkScheduleConfig(config: jetbrains.exodus.entitystore.Entity): WorkScheduleConfig {
            // When XdModel knows no entity type for config.type, the key becomes XdReport, which
            // is not in this map, so the default Report::class.java is chosen.
            val targetType = workScheduleConfigClassesMapping.getOrDefault(
                    XdModel.get(config.type)?.entityType ?: XdReport,
                    Report::class.java
            )
            // Wraps the raw entity as the chosen class and casts the result to the config
            // interface.
            return XodusDatabase.wrap(targetType, config) as WorkScheduleConfig
        }

        /**
         * Resolves the class the same way as wrapWorkScheduleConfig, but through the capacity
         * mapping.
         */
        internal fun wrapCapacityConfig(config: jetbrains.exodus.entitystore.Entity): CapacityConfig {
            val targetType = capacityConfigClassesMapping.getOrDefault(
                    XdModel.get(config.type)?.entityType ?: XdReport,
                    Report::class.java
            )
            return XodusDatabase.wrap(targetType, config) as CapacityConfig
        }
    }

    /**
     * The backing persistent entity, which data reads from.
     */
    override val xdEntity: XdGanttReport by entityDelegate()

    var estimationField: CustomField? by directed(CustomField::class.java)
    var spentTimeField: CustomField? by directed(CustomField::class.java)

    var estimationTimeUnit: TimeUnit? by directed_enum(TimeUnit::class.java)
    var spentTimeTimeUnit: TimeUnit? by directed_enum(TimeUnit::class.java)

    var maxIssueTreeDepth by integer()

    var aggregationLink: IssueLinkType? by directed(IssueLinkType::class.java)
    var aggregationLinkOutward by boolean()

    @JsonIgnore
    fun getAggregationLinkDirection() = if (aggregationLinkOutward) LinkDirection.OUTWARD else LinkDirection.INWARD

    var dependencyLink: IssueLinkType? by directed(IssueLinkType::class.java)
    var dependencyLinkOutward by boolean()

    @JsonIgnore
    fun getDependencyLinkDirection() = if (dependencyLinkOutward) LinkDirection.OUTWARD else LinkDirection.INWARD

    /**
     * Read-only here, so updateFrom does not copy it.
     */
    val wikifiedError: Boolean by boolean()

    /**
     * Both configs are read and written through custom delegates rather than plain links.
     */
    var workScheduleConfig: WorkScheduleConfig? by nullableDelegate(GanttReportWorkScheduleConfigDelegate)
    var capacityConfig: CapacityConfig? by nullableDelegate(GanttReportCapacityConfigDelegate)

    var startDateField: CustomField? by directed(CustomField::class.java)
    var from by long()

    /**
     * Calls the base update first, then copies the links, flags, depth and configs from that.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyLink(that, GanttReport::spentTimeField)
        applyLink(that, GanttReport::estimationField)
        applyLink(that, GanttReport::estimationTimeUnit)
        applyLink(that, GanttReport::spentTimeTimeUnit)
        applyLink(that, GanttReport::aggregationLink)
        applyLink(that, GanttReport::dependencyLink)
        applyLink(that, GanttReport::startDateField)
        apply(that, GanttReport::aggregationLinkOutward)
        apply(that, GanttReport::dependencyLinkOutward)
        apply(that, GanttReport::maxIssueTreeDepth)
        // Runs only when the incoming entity carries a capacity config, and assumes it is a
        // GanttReport for the cast below.
        if (that.provides(GanttReport::capacityConfig)) {
            // the current capacity config is dropped and replaced by a saved copy of the incoming one
            if (capacityConfig != null) {
                capacityConfig!!.delete()
            }
            // A null incoming config leaves this report with no capacity config after the old one
            // is deleted.
            capacityConfig = (that as GanttReport).capacityConfig?.save()
        }
        // The lambda stores a saved copy of the incoming schedule config rather than the incoming
        // object.
        apply(that, GanttReport::workScheduleConfig) { it.workScheduleConfig?.save() }
        apply(that, GanttReport::from)
    }

    /**
     * Rebuilt on every read; a missing stored result is passed to the builder as null.
     */
    override val data: GanttReportData? get() =
            GanttReportDataBuilder(reportsService.tryGetData(xdEntity) as GanttReportDataJson?, xdEntity).build()
}
