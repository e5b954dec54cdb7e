/*
 * Maps stored report entities to their report wrapper classes: injected mapping containers fill a
 * table from entity type to report class, and wrap resolves an entity's type through the model and
 * looks it up there, falling back to the base report type and class.
 */
package jetbrains.youtrack.reports

import java.util.HashMap

import javax.inject.Inject

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.gap.Report

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

import org.springframework.stereotype.Component

@Component
class ReportTypeMapping : TypeMapping {
    private val mappings: HashMap<XdEntityType<*>, Class<out Report<*>>> = HashMap()

    /**
     * Computed once on first access, so mappings added by a later injection call are not
     * reflected.
     */
    override val allTypes by lazy { mappings.values.toSet() }

    override val baseEntityType: XdEntityType<*> = XdReport

    override val baseType = Report::class.java

    @Inject
    fun setMappingContainers(containers: Collection<ReportMappingContainer>) {
        // A later pair for the same entity type overwrites an earlier one.
        containers.flatMap { it.awares }
            .forEach { (entityType, reportClass) ->
                mappings[entityType] = reportClass
            }
    }

    override fun wrap(it: Entity): Report<*> {
        val type = it.type
        val node = XdModel.get(type)
        val entityType = node?.entityType ?: baseEntityType
        val targetType = mappings.getOrDefault(entityType, baseType)
        return XodusDatabase.wrap(targetType, it)
    }
}
