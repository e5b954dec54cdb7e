package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Computes the name of the event link that targets XdIssue on every call.
 */
internal object RemainingEstimationBurndownDataBuilderLinkToIssueTargetInitializer : Lambda<String>(0), Function0<String> {
  override fun invoke(): String = XdAbstractEvent.linkToTarget(XdIssue)
}
