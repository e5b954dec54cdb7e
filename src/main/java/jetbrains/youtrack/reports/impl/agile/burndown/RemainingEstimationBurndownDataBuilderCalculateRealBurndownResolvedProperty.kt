package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Reference to XdIssue.resolved. Unlike most of these references, set accepts null because the
 * type is Long?.
 */
internal object RemainingEstimationBurndownDataBuilderCalculateRealBurndownResolvedProperty : MutablePropertyReference1Impl(XdIssue::class.java, "resolved", "getResolved()Ljava/lang/Long;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as XdIssue).resolved

  override fun set(receiver: Any?, value: Any?) {
    (receiver as XdIssue).resolved = value as Long?
  }
}
