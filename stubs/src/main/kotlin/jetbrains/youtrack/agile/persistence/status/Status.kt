// Stand-in of the YouTrack host for the reports module: the validity of an agile board.
package jetbrains.youtrack.agile.persistence.status

import jetbrains.youtrack.agile.persistence.XdAgile
import kotlinx.dnq.query.isEmpty

/** A board is invalid when it has no project or no column field left. */
val XdAgile.invalid: Boolean get() = projects.isEmpty() || statePrototype == null
