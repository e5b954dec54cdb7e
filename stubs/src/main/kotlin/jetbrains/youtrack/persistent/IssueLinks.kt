// Stand-in of the YouTrack host for the reports module: issue link types; a link is stored as links of the two issue entities.
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.*
import kotlinx.dnq.query.asSequence

/**
 * A link type, e.g. "Subtask" (parent for / subtask of) or "Depend" (is required for / depends on).
 * Linking source to target adds the target to the source's link [sourceToTargetAssociationName]
 * and the source to the target's link [targetToSourceAssociationName]; both are one link when the type is not directed.
 */
class XdIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueLinkPrototype>("IssueLinkPrototype", TransientStoreContainer) {
        fun find(name: String): XdIssueLinkPrototype? = all().asSequence().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }

    var name by xdRequiredStringProp(unique = true)
    var directed by xdBooleanProp()
    /** Outward name, e.g. "parent for". */
    var sourceToTarget by xdStringProp()
    /** Inward name, e.g. "subtask of". */
    var targetToSource by xdStringProp()
    var localizedSourceToTarget by xdStringProp()
    var localizedTargetToSource by xdStringProp()

    val sourceToTargetAssociationName: String get() = "$name:" + if (directed) "outward" else "both"
    val targetToSourceAssociationName: String get() = "$name:" + if (directed) "inward" else "both"

    fun getAssociationName(outward: Boolean): String = if (outward) sourceToTargetAssociationName else targetToSourceAssociationName

    fun getDirectedLink(direction: LinkDirection) = DirectedLink(this, direction)

    /** Links [source] to [target] (as the data loader does). */
    fun link(source: XdIssue, target: XdIssue) {
        source.entity.addLink(sourceToTargetAssociationName, target.entity)
        target.entity.addLink(targetToSourceAssociationName, source.entity)
    }
}
