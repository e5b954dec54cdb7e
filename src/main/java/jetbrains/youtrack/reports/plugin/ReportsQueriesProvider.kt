/*
 * Supplies the report queries that take part in localization, as two groups that each name "query"
 * as the property holding the text. The "Report" group holds non-hidden report entities. The
 * "ElkaQuery" group holds the query settings of non-hidden elka reports, taken from their default
 * group and their project groups.
 */
package jetbrains.youtrack.reports.plugin

import jetbrains.youtrack.api.l10n.EntityWithQueries
import jetbrains.youtrack.api.l10n.EntityWithQueriesProvider
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.elka.XdElkaQuerySettings
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
class ReportsQueriesProvider : EntityWithQueriesProvider {

    override fun getEntitiesWithQueries() : Sequence<EntityWithQueries> {
        return sequenceOf(
            EntityWithQueries("Report",
                XdReport.query(XdReport<*>::hidden ne true).asSequence(),
                listOf("query")
            ),
            EntityWithQueries("ElkaQuery",
                XdElkaReport.filter { ne(it.hidden, true) }.asSequence()
                    .flatMap { elkaReport ->
                        (elkaReport.defaultGroup?.queries?.asSequence() ?: sequenceOf<XdElkaQuerySettings>()) +
                        elkaReport.projectGroups.flatMapDistinct { group -> group.queries }.asSequence()
                    },
                listOf("query")
            )
        )
    }
}
