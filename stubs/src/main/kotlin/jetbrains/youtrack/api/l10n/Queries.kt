// Stand-in of the YouTrack host for the reports module: entities that keep queries (for the host's query maintenance), and the language switch's status.
package jetbrains.youtrack.api.l10n

import kotlinx.dnq.XdEntity
import org.springframework.stereotype.Component

/** Entities of one kind, named [name], that keep queries in [queryProperties]. */
class EntityWithQueries(val name: String, val entities: Sequence<XdEntity>, val queryProperties: List<String>)

interface EntityWithQueriesProvider {
    fun getEntitiesWithQueries(): Sequence<EntityWithQueries>
}

/** Tells what a language switch is doing. */
@Component("localizationController")
class LocalizationService {
    @Volatile
    private var status: String? = null

    val translationStatus: String? get() = status

    fun setTranslationStatus(status: String) {
        this.status = status
    }
}
