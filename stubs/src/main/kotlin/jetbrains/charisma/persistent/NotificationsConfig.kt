// Stand-in of the YouTrack host for the reports module: the base URL the host is served at (the host's root URL).
package jetbrains.charisma.persistent

import webr.framework.url.UrlUtil

class XdNotificationsConfig {
    val baseUrl: String get() = UrlUtil.getRootURI().trimEnd('/')
}

val xdNotificationsConfig = XdNotificationsConfig()
