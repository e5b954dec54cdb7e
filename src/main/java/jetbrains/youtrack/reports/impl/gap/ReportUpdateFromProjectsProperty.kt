/*
 * Acts as a mutable property reference for a report's projects, so callers can read or write them
 * generically.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.Project
import kotlin.reflect.KMutableProperty1

internal object ReportUpdateFromProjectsProperty :
    KMutableProperty1<Report<*>, Collection<Project>> by Report<*>::projects {
    override fun get(receiver: Report<*>): Collection<Project> = receiver.projects

    /**
     * The whole collection is replaced with the given one.
     */
    override fun set(receiver: Report<*>, value: Collection<Project>) {
        receiver.projects = value
    }
}
