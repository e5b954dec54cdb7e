/*
 * Deletes the report axes whose issueLinkId matches a link prototype that is being removed. The
 * deletion runs in the synchronous removal hook, before constraints are checked.
 */
package jetbrains.youtrack.reports.plugin

import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.reports.impl.XdReportAxis
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * Spring registers this as a component, and the self-registering listener base receives the
 * removal events for link prototypes.
 */
@Component
class IssueLinkListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {
    // Report axes bound to the removed link type are deleted along with it
    override fun removedSyncBeforeConstraints(removed: XdIssueLinkPrototype) {
        // A directed link has two association names, one for each direction, so axes matching
        // either name are deleted.
        if (removed.directed) {
            XdReportAxis
                .query((XdReportAxis::issueLinkId eq removed.sourceToTargetAssociationName) or
                        (XdReportAxis::issueLinkId eq removed.targetToSourceAssociationName))
                .asIterable().forEach { it.delete() }
        } else {
            // An undirected link is matched only by the id of its BOTH-direction link.
            XdReportAxis
                .query(XdReportAxis::issueLinkId eq removed.getDirectedLink(LinkDirection.BOTH).id)
                .asIterable().forEach { it.delete() }
        }
    }
}
