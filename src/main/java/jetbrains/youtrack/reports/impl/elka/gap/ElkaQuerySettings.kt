/*
 * Maps a stored query-settings record to a REST entity exposing a query string, an axis and a
 * series, and copies those properties from an incoming entity in updateFrom.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.child_wrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.reports.impl.elka.XdElkaQuerySettings

open class ElkaQuerySettings: DatabaseEntity() {
    override val xdEntity: XdElkaQuerySettings by entityDelegate()

    override fun isAccessible() : Boolean {
        return true
    }

    var series: ElkaSeriesSettings? by directed(ElkaSeriesSettings::class.java)
    var query: String? by string()

    /**
     * The axis is kept as a child of the stored record's field link and is read and written under
     * the name field.
     */
    var axis: ElkaAxis? by nullableDelegate({child_wrapper<ElkaQuerySettings, ElkaAxis>(ElkaAxis::class.java, XdElkaQuerySettings::field)}).by("field")

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        val settings = that as ElkaQuerySettings
        apply(that, ElkaQuerySettings::query)
        // the axis is a child entity, so it is resolved or created before being copied
        apply(that, ElkaQuerySettings::axis, { it: ElkaQuerySettings ->
            it.axis?.findOrCreate()
        })
        // The series link is copied only when the incoming entity supplies a series that carries
        // an id; a null series or one without an id leaves the current link as it is.
        if (that.provides(ElkaQuerySettings::series)) {
            val series = settings.series
            if (series?.provides(ElkaSeriesSettings::id) == true) {
                applyLink(that, ElkaQuerySettings::series)
            }
        }

    }
}
