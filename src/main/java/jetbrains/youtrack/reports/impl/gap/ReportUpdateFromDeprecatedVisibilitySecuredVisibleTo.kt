/*
 * Resolves a report's visibleTo group to its secured form through UserGroup.findSecured.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.security.UserGroup

internal object ReportUpdateFromDeprecatedVisibilitySecuredVisibleTo : (Report<*>) -> UserGroup? {
    override fun invoke(it: Report<*>): UserGroup? {
        // With no group set, the result is null and no lookup runs.
        return it.visibleTo?.let { UserGroup.findSecured(it) }
    }
}
