/*
 * A named chart axis type exposed as an always-accessible singleton entity with fixed id.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.youtrack.gaprest.util.SingletonEntity

open class AxisType(open val name: String = ""): SingletonEntity() {
  override val id: String get() { return "axisType"  }

  override fun isAccessible(): Boolean { return true }
}
