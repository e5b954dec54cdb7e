// Stand-in of the YouTrack host for the reports module: the host's scripts (workflows, script reports). The scripting
// runtime is not rebuilt: no script is ever loaded, so the registry of loaded scripts stays empty.
package jetbrains.youtrack.scripts.model

import jetbrains.youtrack.core.app.XdAppTag
import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.scripts.persistent.AbstractScriptRunner

/** What a loaded script defines. */
abstract class PluggableObject(val name: String) {
    abstract val shortTypeName: String
    open val isGlobal: Boolean = false
    abstract fun getRunner(): AbstractScriptRunner<*>
    abstract fun getRelatedAppTag(): XdAppTag
}

class ScriptingObject(val entry: XdPluginEntry, val pluggableObject: PluggableObject)

class LoadedPluggableObjects {
    val scriptingObjects: Map<XdPluginEntry, ScriptingObject> = emptyMap()

    fun getScriptingObject(entry: XdPluginEntry): ScriptingObject? = scriptingObjects[entry]
}

val loadedPluggableObjectsLocal = LoadedPluggableObjects()
