package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport

@SecondarySerializer
abstract class TimeReportsGrouping : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdTimeReport>()

    override val isAccessible: Boolean
        get() = true
}
