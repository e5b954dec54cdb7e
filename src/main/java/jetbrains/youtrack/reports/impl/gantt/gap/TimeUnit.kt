/*
 * Exposes the gantt XdTimeUnit as an enum-style entity, with the wrapped entity supplied by
 * entityDelegate.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.reports.impl.gantt.XdTimeUnit

open class TimeUnit : EnumXdEntity() {
    override val xdEntity : XdTimeUnit by entityDelegate()
}
