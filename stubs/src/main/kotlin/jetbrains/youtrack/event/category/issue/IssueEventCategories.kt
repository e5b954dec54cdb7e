// Stand-in of the YouTrack host for the reports module: categories of issue history events.
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType

/** The creation of an issue: an ADD event of no member. */
object IssueCreatedCategory {
    fun match(event: Event): Boolean = event.type == XdEventType.ADD && event.memberName == null
}

val issueCreatedCategory = IssueCreatedCategory
