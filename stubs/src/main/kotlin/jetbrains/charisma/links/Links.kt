// Stand-in of the YouTrack host for the reports module: the issues linked to an issue.
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

fun XdIssue.getLinkedIssues(link: DirectedLink): XdQuery<XdIssue> =
        link.associationNames.flatMap { entity.getLinks(it) }.distinct().asQuery(XdIssue)
