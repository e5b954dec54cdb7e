/*
 * A no-argument function object that builds a parent-to-many-children link from an
 * XdIndependentCumulativeFlowReport to its XdFieldWithColor children. The constructor stores the
 * opposite link and the two database property names. Each invoke passes them, along with
 * XdFieldWithColor's entity type, to a new link.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty1

import kotlinx.dnq.link.XdParentToManyChildrenLink
import kotlinx.dnq.util.entityType

class XdIndependentCumulativeFlowReportSeriesDefault : Lambda<XdParentToManyChildrenLink<XdIndependentCumulativeFlowReport, XdFieldWithColor>>, () -> XdParentToManyChildrenLink<XdIndependentCumulativeFlowReport, XdFieldWithColor> {
  private val oppositeLink: KProperty1<XdFieldWithColor, XdIndependentCumulativeFlowReport?>
  private val dbPropertyName: String
  private val dbOppositePropertyName: String
  /**
   * super(0) gives the Lambda base an arity of zero, which matches the parameterless invoke.
   */
  constructor(oppositeLink: KProperty1<XdFieldWithColor, XdIndependentCumulativeFlowReport?>, dbPropertyName: String, dbOppositePropertyName: String) : super(0) {
    this.oppositeLink = oppositeLink
    this.dbPropertyName = dbPropertyName
    this.dbOppositePropertyName = dbOppositePropertyName
  }

  override fun invoke(): XdParentToManyChildrenLink<XdIndependentCumulativeFlowReport, XdFieldWithColor> {
    // Each call builds a fresh link object, so two invocations never share one instance.
    return XdParentToManyChildrenLink(XdFieldWithColor::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName, false)
  }
}
