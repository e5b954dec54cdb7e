// Stand-in of the YouTrack host for the reports module: scripts' objects in the REST model, and the beans that wrap them by type.
package jetbrains.youtrack.scripts.gaprest

import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KClass

abstract class PluggableObject : DatabaseEntity()

interface PluggableObjectsTypeProvider<T : PluggableObject> {
    val pluggableObjectModelClass: KClass<out jetbrains.youtrack.scripts.model.PluggableObject>
    fun doWrap(pluginEntry: XdPluginEntry): T
}
