package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdAbstractEvent

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Reference to XdAbstractEvent.type. set casts to a non-null XdEventType, so passing null throws.
 */
internal object RemainingEstimationBurndownDataBuilderCalculateRealBurndownTypeProperty : MutablePropertyReference1Impl(XdAbstractEvent::class.java, "type", "getType()Ljetbrains/youtrack/api/events/XdEventType;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as XdAbstractEvent).type

  override fun set(receiver: Any?, value: Any?) {
    (receiver as XdAbstractEvent).type = value as XdEventType
  }
}
