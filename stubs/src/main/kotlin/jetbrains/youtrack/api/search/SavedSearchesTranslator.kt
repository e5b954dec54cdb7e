// Stand-in of the YouTrack host for the reports module: translates search queries between languages.
package jetbrains.youtrack.api.search

import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component
import java.util.Locale

@Component
class SavedSearchesTranslator {
    /**
     * The query with its field names and keywords in [toLocale]. The stand-in's localizer speaks one language,
     * so a query reads the same in every locale and comes back as it was.
     */
    fun translateQuery(query: String?, fromLocale: Locale, toLocale: Locale, owner: XdUser): String? = query
}
