/*
 * Acts as a mutable property reference for a report's updateableBy group, so callers can read or
 * write it generically.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KMutableProperty1

/**
 * Any member that is not overridden is delegated to Report::updateableBy.
 */
internal object ReportUpdateFromDeprecatedVisibilityUpdateableByProperty :
    KMutableProperty1<Report<*>, UserGroup?> by Report<*>::updateableBy {
    override fun get(receiver: Report<*>): UserGroup? = receiver.updateableBy

    /**
     * A null value is passed straight to the report.
     */
    override fun set(receiver: Report<*>, value: UserGroup?) {
        receiver.updateableBy = value
    }
}
