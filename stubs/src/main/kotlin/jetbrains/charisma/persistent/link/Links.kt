// Stand-in of the YouTrack host for the reports module: link directions and a link type taken in one direction.
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

enum class LinkDirection { OUTWARD, INWARD, BOTH }

fun LinkDirection.presentation(): String = name.lowercase()

class DirectedLink(val prototype: XdIssueLinkPrototype, val direction: LinkDirection) {
    /** The names of the issue links that this direction follows. */
    val associationNames: List<String>
        get() = when (direction) {
            LinkDirection.OUTWARD -> listOf(prototype.sourceToTargetAssociationName)
            LinkDirection.INWARD -> listOf(prototype.targetToSourceAssociationName)
            LinkDirection.BOTH -> listOf(prototype.sourceToTargetAssociationName, prototype.targetToSourceAssociationName).distinct()
        }

    val id: String get() = associationNames.singleOrNull() ?: prototype.name

    /** The link's name in this direction ("Parent for", "Subtask of"), capitalized. */
    val capitalizedRole: String
        get() = (if (direction == LinkDirection.INWARD) prototype.targetToSource else prototype.sourceToTarget)
                ?.replaceFirstChar { it.uppercase() } ?: prototype.name
}
