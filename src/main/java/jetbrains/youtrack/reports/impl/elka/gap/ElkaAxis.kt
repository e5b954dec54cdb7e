package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.elka.XdElkaAxis
import jetbrains.youtrack.reports.impl.gap.ReportAxis

// The field of a custom distribution query setting (a child of the setting)
open class ElkaAxis : ReportAxis() {
    /**
     * Backed by XdElkaAxis, so the inherited axis properties read that entity.
     */
    override val xdEntity: XdElkaAxis by entityDelegate()
}
