/*
 * Serves a report's pinned state as a secondary resource. Reading requires read access to the
 * report, and updates apply the incoming pinned flag after the base update. The flag itself is
 * kept by ReportPinPinnedDelegate.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.reports.impl.XdReport

@SecondarySerializer
open class ReportPin : DatabaseEntity() {

    override val xdEntity: XdReport<*> by entityDelegate()

    var pinned: Boolean by delegate { ReportPinPinnedDelegate() }

    protected override fun isAccessible(): Boolean {
        return xdEntity.canRead()
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Runs after super.updateFrom, so the base update is done before the pinned flag is
        // applied through its delegate.
        apply(
                that,
                ReportPin::pinned
        )
    }
}
