package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Text for a resolved-to-resolved change that is skipped. It is built only when invoke runs.
 */
internal class RemainingEstimationBurndownDataBuilderUnwindResolutionToProgressResolvedTwiceMessage(private val event: XdIssueEvent) : Lambda<Any?>(0), Function0<Any?> {
  override fun invoke(): Any? = "Corrupted resolution event sequence, skip resolved->resolved change: ${getEventDebugInfo(event)}"
}
