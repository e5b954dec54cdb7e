/*
 * One burndown chart point, pairing a formatted time string with a numeric value, always
 * accessible.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.gap.resource.Entity

open class BurndownPoint(open val time: String = "", open val value: Double = 0.0): Entity() {
  override val id: String get() { return "point"  }

    override fun isAccessible(): Boolean { return true }
}
