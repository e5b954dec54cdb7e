// Stand-in of the YouTrack host for the reports module: the base URL the host is served at (setting `youtrack.baseUrl`).
package jetbrains.charisma.persistent

class XdNotificationsConfig {
    val baseUrl: String get() = System.getProperty("youtrack.baseUrl", "http://127.0.0.1:" + System.getProperty("youtrack.port", "8080"))
}

val xdNotificationsConfig = XdNotificationsConfig()
