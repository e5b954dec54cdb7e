// Stand-in of the YouTrack host for the reports module: the host's settings, read from the system properties.
package jetbrains.charisma.main.config

object ConfigurationParameter {
    fun getParameter(name: String): String? = System.getProperty(name)
}
