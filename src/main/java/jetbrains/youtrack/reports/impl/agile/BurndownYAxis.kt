/*
 * Enum-style wrapper that exposes an XdBurndownYAxis entity, obtained through the entityDelegate
 * property delegate.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class BurndownYAxis : EnumXdEntity() {
    private val xdEntityDelegate = entityDelegate<XdBurndownYAxis>()
    override val xdEntity: XdBurndownYAxis by xdEntityDelegate
}
