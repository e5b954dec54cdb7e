/*
 * Adds project-specific fields to group settings: a presentation string, a project link, and a
 * report link backed by a bidirectional wrapper with a child-link resource factory. An update
 * first runs the base merge of queries and then copies the presentation value and the project link
 * from the incoming entity.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.elka.XdElkaProjectGroupSettings

open class ElkaProjectGroupSettings : ElkaGroupSettings() {
    // bidirectional link to the owning report, named after the opposite property
    override var report: ElkaReport? by nullableDelegate {
        BidirFromManyWrapper(ElkaReport::class.java, ElkaProjectGroupSettingsReportProjectGroupsProperty.name,
            LinkMetaData(null, ChildLinkResourceFactory())) as Delegate<ElkaProjectGroupSettings, ElkaReport>
    }
    override val xdEntity: XdElkaProjectGroupSettings by entityDelegate()
    var presentation by string()
    var project by directed(Project::class.java)
    override fun updateFrom(that: Entity) {
        // The base merge reads this entity's report to resolve series names, so the report must
        // already be non-null whenever an incoming query carries a named series.
        super.updateFrom(that)
        apply(that, ElkaProjectGroupSettings::presentation)
        applyLink(that, ElkaProjectGroupSettings::project)
    }
}
