/*
 * Stores a report's group settings as a database entity and merges an incoming copy into it. Each
 * incoming query is found or created, and when the matched query has no series yet, its series is
 * resolved by name against the owning report's series. Stored queries missing from the incoming
 * list are then deleted. Subclasses supply the report link.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.reports.impl.elka.XdElkaGroupSettings

abstract class ElkaGroupSettings : DatabaseEntity() {
    abstract var report: ElkaReport?
    override val xdEntity: XdElkaGroupSettings by entityDelegate()
    var queries: Collection<ElkaQuerySettings> by directed_many(ElkaQuerySettings::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyCollection(that, ElkaGroupSettings::queries) { (that as ElkaGroupSettings).queries.map {
            // try to find existing query settings
            val result = it.findOrCreate()
            // patch series link
            if (result.series == null && it.provides(ElkaQuerySettings::series)) {
                val series = it.series
                if (series != null && series.provides(ElkaSeriesSettings::name)) {
                    val name = it.series?.name
                    // Assumes the report is set. A name with no matching series assigns null, so
                    // the link stays empty.
                    result.series = this.report!!.series.firstOrNull { it.name == name }
                }
            }
            result
        }.let {
            // remove all other
            (queries - it).forEach { it.delete() }
            it
        }
        }
    }

    override fun isAccessible() = true
}
