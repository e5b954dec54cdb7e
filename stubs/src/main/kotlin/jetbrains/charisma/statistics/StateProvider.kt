// Stand-in of the YouTrack host for the reports module: a bean that gives usage counters of one feature.
package jetbrains.charisma.statistics

interface StateProvider {
    val featureName: String
    fun getIntParams(): Map<String, Int>
}
