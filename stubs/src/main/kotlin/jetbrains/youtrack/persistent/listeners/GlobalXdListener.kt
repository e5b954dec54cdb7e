// Stand-in of the YouTrack host for the reports module: a Spring bean that listens to every entity of one type.
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import kotlinx.dnq.XdEntity

abstract class GlobalXdListener<T : XdEntity> : SelfRegisteredXdListener<T>()
