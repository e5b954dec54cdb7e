/*
 * Pairs a work-type name with the minutes spent on it. The name serves as the entity id, and the
 * minutes are exposed only as a formatted duration.
 */
package jetbrains.youtrack.reports.impl.time.gap.simple

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.DurationValuePresentation

/**
 * JsonIgnore on the field hides the raw minutes from JSON; the duration getter exposes them
 * instead.
 */
class WorkTypeDuration(val workType: String, @field:JsonIgnore val minutes: Int) : Entity() {

  override val id: String
    get() = workType

  override fun isAccessible(): Boolean {
      return true
    }

  val duration: DurationValuePresentation
    get() {
      return DurationValuePresentation(minutes)
    }

}
