// Stand-in of the YouTrack host for the reports module: the localizer (text made from the message key).
package jetbrains.youtrack.core.l10n

import java.util.Locale

interface ILocalizer {
    /** "Group.query_{0}_failed" with args ("q") gives "Query q failed": the key's last segment, capitalized, underscores as spaces, {n} filled. */
    fun localizedMsg(key: String, vararg args: Any?): String

    /** The stand-in has one language: the default message is the message. */
    fun getDefaultMsg(key: String, vararg args: Any?): String = localizedMsg(key, *args)

    val locale: Locale get() = DEFAULT_LOCALE

    companion object {
        val DEFAULT_LOCALE: Locale = Locale.ENGLISH
    }
}

private class KeyLocalizer : ILocalizer {
    override fun localizedMsg(key: String, vararg args: Any?): String {
        val text = key.substring(key.lastIndexOf('.', key.indexOf('{').let { if (it < 0) key.length else it }) + 1).replace('_', ' ')
                .replaceFirstChar { it.uppercaseChar() }
        return Regex("\\{(\\d+)}").replace(text) { m -> args.getOrNull(m.groupValues[1].toInt())?.toString() ?: m.value }
    }
}

val localizer: ILocalizer = KeyLocalizer()

/** A message key with its arguments, localized when shown. */
interface Localization {
    val id: String
    fun localize(): String
}

class LocalizationObject(override val id: String, vararg val args: Any?) : Localization {
    override fun localize() = localizer.localizedMsg(id, *args)
}

/** A failure whose message is meant for the user. */
open class LocalizedLogicException(val localization: Localization, cause: Throwable? = null) : RuntimeException(localization.localize(), cause)
