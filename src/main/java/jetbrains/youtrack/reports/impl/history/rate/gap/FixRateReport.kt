/*
 * Rate report bound to an XdFixRateReport entity. Its data property only returns the inherited
 * value.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.history.rate.XdFixRateReport

open class FixRateReport : AbstractRateReport() {
    override val xdEntity: XdFixRateReport by entityDelegate<XdFixRateReport>()
    override val data get() = super.data
}
