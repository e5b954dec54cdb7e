// Stand-in of the YouTrack host for the reports module: an integer setting read from the system properties.
package jetbrains.youtrack.core.configuration

class IntParameter(private val name: String, private val default: () -> Int) {
    fun get(): Int = Integer.getInteger(name) ?: default()

    companion object {
        fun fromConfig(name: String, default: () -> Int) = IntParameter(name, default)
    }
}
