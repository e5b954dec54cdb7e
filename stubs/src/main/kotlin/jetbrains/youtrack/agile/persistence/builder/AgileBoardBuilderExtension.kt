// Stand-in of the YouTrack host for the reports module: the extension point of board templates.
package jetbrains.youtrack.agile.persistence.builder

import jetbrains.youtrack.agile.persistence.XdAgile

/** A bean that completes a board made from the template (or builder) of the same [name]. */
interface AgileBoardBuilderExtension {
    val name: String
    fun extend(agile: XdAgile)
}
