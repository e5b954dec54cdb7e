package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * The message text, including the event debug info, is built only when invoke is called.
 */
internal class RemainingEstimationBurndownDataBuilderUnwindCreationToProgressNonIssueEntityMessage(private val event: XdIssueEvent) : Lambda<Any?>(0), Function0<Any?> {
  override fun invoke(): Any? = "Skip event about creation of non-issue entity: " + getEventDebugInfo(event)
}
