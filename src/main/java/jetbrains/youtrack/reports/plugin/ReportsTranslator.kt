/*
 * Rewrites stored report data after a switch from one locale to another. First it sends the query
 * strings of non-hidden reports and elka query settings through the saved-search translator,
 * passing each report's owner. Then it replaces the predefined field presentation of every field
 * provider and estimation report with an alias from the target locale. Before each stage and each
 * query it pushes a status line to the localization controller.
 */
package jetbrains.youtrack.reports.plugin

import java.util.Locale
import jetbrains.charisma.customfields.persistence.FieldProvider
import jetbrains.charisma.keyword.IPredefinedFieldAliasesHolder
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.search.SavedSearchesTranslator
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.XdFieldProvider
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.estimation.XdEstimationReport
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ReportsTranslator : ITranslator {
    /**
     * Spring injects this. The only place it is used is translateQuery.
     */
    @Autowired
    private lateinit var savedSearchTranslator: SavedSearchesTranslator

    /**
     * The bean is fetched by name on every call, and the cast throws if that bean is not a
     * LocalizationService.
     */
    private fun getLocalizationController(): LocalizationService {
        return ServiceLocator.getBean("localizationController") as LocalizationService
    }

    private fun getPredefinedFieldAliasesHolder(): IPredefinedFieldAliasesHolder {
        return ServiceLocator.getBean("predefinedFieldAliasesHolder") as IPredefinedFieldAliasesHolder
    }

    /**
     * Queries are translated before axis presentations. The estimation-report loop depends on the
     * field-provider loop having already run.
     */
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        getLocalizationController().setTranslationStatus("Processing reports.")
        logger.info("Translate report queries")
        XdReport.query(XdReport<*>::hidden ne true).asSequence().forEach { report ->
            report.query = translateQuery(report.query, fromLocale, toLocale, report.owner)
        }

        XdElkaReport.filter { ne(it.hidden, true) }.asSequence().forEach { report ->
            val owner = report.owner
            // Every setting in an elka report, in both its default group and its project groups,
            // is translated using the report owner.
            report.defaultGroup?.queries?.asSequence()?.forEach { setting ->
                setting.query = translateQuery(setting.query, fromLocale, toLocale, owner)
            }
            report.projectGroups.asSequence().forEach { group ->
                group.queries.asSequence().forEach { setting ->
                    setting.query = translateQuery(setting.query, fromLocale, toLocale, owner)
                }
            }
        }

        getLocalizationController().setTranslationStatus("Processing report axises.")
        logger.info("Translate report axises")
        XdFieldProvider.all().asSequence().forEach { provider ->
            provider.predefinedFieldPresentation = findNewPredefinedFieldPresentation(provider, toLocale)
        }

        // Only reports that already have a group-by presentation are touched. The new value comes
        // from the report's field provider, which the loop above has already updated. A null
        // result clears the presentation.
        XdEstimationReport.all().asSequence().forEach { report ->
            if (report.groupByPresentation != null) {
                report.groupByPresentation = findNewPredefinedFieldPresentation(report.fieldProvider, toLocale)
            }
        }
    }

    /**
     * Only the first 40 characters of the query appear in the status text. A null query shows as
     * "Processing query: null".
     */
    private fun translateQuery(oldQuery: String?, fromLocale: Locale, locale: Locale, owner: XdUser): String? {
        getLocalizationController().setTranslationStatus("Processing query: " + (oldQuery?.let(::trimIfNeeded)))
        return savedSearchTranslator.translateQuery(oldQuery, fromLocale, locale, owner)
    }

    /**
     * Returns null, leaving the caller to store null, in two cases: the provider has no
     * presentation, or findField finds nothing (which is logged as an error). Otherwise it returns
     * an alias in the target locale. If that locale has none, it falls back to the default locale
     * and logs an error.
     */
    private fun findNewPredefinedFieldPresentation(provider: FieldProvider, locale: Locale): String? {
        val predefinedFieldPresentation = provider.predefinedFieldPresentation
        if (predefinedFieldPresentation == null) return null
        val predefinedField = provider.findField()
        if (predefinedField == null) {
            logger.error("Field not found for ${predefinedFieldPresentation}")
            return null
        }
        var presentation = findAliasInLocale(predefinedField, locale)

        if (presentation == null) {
            presentation = findAliasInLocale(predefinedField, ILocalizer.DEFAULT_LOCALE)
            logger.error("Presentation not found for ${predefinedFieldPresentation} in ${locale} switching to default locale: ${presentation?.alias}")
        }

        return presentation?.alias
    }

    /**
     * Prefers an alias flagged as a presentation and otherwise takes the first alias of any kind.
     * An empty list gives null.
     */
    private fun findAliasInLocale(predefinedField: IField, locale: Locale): FieldAlias? {
        val predefinedFieldAliasesForLocale =
            getPredefinedFieldAliasesHolder().getFieldAliasesInLocale(predefinedField, locale)
        return predefinedFieldAliasesForLocale.firstOrNull { it.isPresentation }
            ?: predefinedFieldAliasesForLocale.firstOrNull()
    }

    override fun getOrdinal(): Int = 1

    /**
     * A 100-character string is cut to its first 40 characters, while a 10-character string comes
     * back unchanged.
     */
    private fun trimIfNeeded(s: String): String = s.substring(0, minOf(s.length, 40))

    /**
     * The companion object supplies the logger used above.
     */
    companion object : KLogging()
}
