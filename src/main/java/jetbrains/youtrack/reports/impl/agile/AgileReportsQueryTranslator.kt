/*
 * Locale translator for agile report queries. When the locale changes, it walks every board and
 * rewrites any stored report subquery from the old locale's syntax to the new one. The rewriting
 * is done by SavedSearchesTranslator, with the board owner passed along.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.search.SavedSearchesTranslator
import kotlinx.dnq.query.asSequence
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import java.util.Locale

@Component
class AgileReportsQueryTranslator : ITranslator {
  companion object : KLogging()

  @Autowired
  lateinit var savedSearchTranslator: SavedSearchesTranslator

  override fun toLocale(fromLocale: Locale, toLocale: Locale) {
    XdAgile.all().asSequence().forEach {
      val subQuery = it.reportSettings.subQuery
      // Boards with a null or empty subquery are skipped and not logged.
      if (!subQuery.isNullOrEmpty()) {
        logger.info("Translating report query for board ${it.name}")
        it.reportSettings.subQuery = savedSearchTranslator.translateQuery(it.reportSettings.subQuery, fromLocale, toLocale, it.owner)
      }
    }
  }

  override fun getOrdinal(): Int {
    return 3
  }

}
