/*
 * Acts as a mutable property reference for a report's visibleTo group, so callers can read or
 * write it generically.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KMutableProperty1

/**
 * Any member that is not overridden is delegated to Report::visibleTo.
 */
internal object ReportUpdateFromDeprecatedVisibilityVisibleToProperty :
    KMutableProperty1<Report<*>, UserGroup?> by Report<*>::visibleTo {
    override fun get(receiver: Report<*>): UserGroup? = receiver.visibleTo

    /**
     * A null value is passed straight to the report.
     */
    override fun set(receiver: Report<*>, value: UserGroup?) {
        receiver.visibleTo = value
    }
}
