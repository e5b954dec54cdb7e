// Stand-in of the YouTrack host for the reports module: beans that translate stored texts when the system language changes.
package jetbrains.youtrack.api.l10n

import java.util.Locale

interface ITranslator {
    /** Translates what the bean keeps from [fromLocale] to [toLocale]. */
    fun toLocale(fromLocale: Locale, toLocale: Locale)

    /** Translators run in ascending ordinal. */
    fun getOrdinal(): Int
}
