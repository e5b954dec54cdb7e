/*
 * Rate report bound to an XdResolveRateReport entity. Its data property only returns the inherited
 * value.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.history.rate.XdResolveRateReport

open class ResolveRateReport : AbstractRateReport() {
    override val xdEntity: XdResolveRateReport by entityDelegate<XdResolveRateReport>()
    override val data get() = super.data
}
