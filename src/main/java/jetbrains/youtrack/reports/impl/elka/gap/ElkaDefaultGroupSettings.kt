package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.helpers.bidir
import jetbrains.youtrack.reports.impl.elka.XdElkaDefaultGroupSettings

// The query settings of the projects that have no group of their own
open class ElkaDefaultGroupSettings : ElkaGroupSettings() {
    override val xdEntity: XdElkaDefaultGroupSettings by entityDelegate()

    /**
     * Bound through bidir to ElkaReport.defaultGroup, the report's side of this link.
     */
    override var report: ElkaReport? by bidir(ElkaReport::defaultGroup)
}
