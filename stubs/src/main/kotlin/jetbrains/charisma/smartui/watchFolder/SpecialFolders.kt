// Stand-in of the YouTrack host for the reports module: the issue search of a set of projects and a query, as text and as the issue list URL.
package jetbrains.charisma.smartui.watchFolder

import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.service.issueListUrlProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.toXd

object SpecialFolders {
    /** The query limited to the projects: `(project: {A} and project: {B}) and (query)`; either part alone when the other is empty. */
    fun getFullQuery(projects: Iterable<Entity>, query: String?): String? {
        val inProjects = projects.fold(queryBuilderProvider.createBuilder()) { b, p -> b.appendProject(p.toXd<XdProject>()) }.toQuery()
        return when {
            inProjects.isEmpty() -> query
            query.isNullOrBlank() -> inProjects
            else -> "${LiteralUtils.getInParentheses(inProjects)} ${LiteralUtils.and} ${LiteralUtils.getInParentheses(query)}"
        }
    }

    fun getUrl(projects: Iterable<Entity>, query: String?): String = issueListUrlProvider.getUrl(getFullQuery(projects, query))
}
