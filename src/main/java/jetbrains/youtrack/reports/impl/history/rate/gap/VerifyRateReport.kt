/*
 * Rate report bound to an XdVerifyRateReport entity. Its data property only returns the inherited
 * value.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.history.rate.XdVerifyRateReport

open class VerifyRateReport : AbstractRateReport() {
    override val xdEntity: XdVerifyRateReport by entityDelegate<XdVerifyRateReport>()
    override val data get() = super.data
}
