// Stand-in of the YouTrack host for the reports module: number helpers.
package jetbrains.youtrack.core.util.number

infix fun Int.orMin(min: Int) = maxOf(this, min)
