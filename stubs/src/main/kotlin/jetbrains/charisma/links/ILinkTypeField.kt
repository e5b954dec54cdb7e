// Stand-in of the YouTrack host for the reports module: a field whose values are the issues linked in one direction of a link type.
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.youtrack.api.parser.IField

interface ILinkTypeField : IField {
    val link: DirectedLink
}
