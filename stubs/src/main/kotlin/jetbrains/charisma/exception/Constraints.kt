// Stand-in of the YouTrack host for the reports module: value constraints checked before flush.
package jetbrains.charisma.exception

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.userFriendlyFail
import kotlinx.dnq.XdEntity
import kotlin.reflect.KProperty1

object Constraints {
    private const val FORBIDDEN_PATH_CHARS = "/\\"

    /** Fails when the property's value holds a character that can't be part of a URL path segment. */
    fun <T : XdEntity> assertNoForbiddenPathChars(entity: T, property: KProperty1<T, String?>, presentation: String) {
        val value = property.get(entity) ?: return
        if (value.any { it in FORBIDDEN_PATH_CHARS }) {
            userFriendlyFail(localizer.localizedMsg("Constraints.{0}_should_not_contain_{1}", presentation, FORBIDDEN_PATH_CHARS), entity)
        }
    }
}
