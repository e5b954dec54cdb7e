/*
 * Resolves a TimeSheetView's authors to User entities with find, in order, unless the shared
 * AtomicReference holds true at call time, in which case it returns an empty list; null or false
 * both lead to resolving.
 */
package jetbrains.youtrack.reports.timesheets.gap

import java.util.concurrent.atomic.AtomicReference
import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.gaprest.db.util.find

internal class TimeSheetViewUpdateFromFoundAuthors(private val hasAllUsersGroup: AtomicReference<Boolean?>) : Function1<TimeSheetView, Collection<User>> {
    override fun invoke(it: TimeSheetView) =
            if (hasAllUsersGroup.get() == true) {
                emptyList<User>()
            } else {
                it.authors.map { author ->
                    author.find<User>()
                }
            }
}
