// Stand-in of the YouTrack host for the reports module: runs scripts in a JavaScript engine. The engine is not rebuilt:
// a runner names its domain and its context pool, and nothing runs a script.
package jetbrains.youtrack.scripts.persistent

import jetbrains.youtrack.scripts.access.AccessControlDomain
import jetbrains.youtrack.scripts.model.PluggableObject
import mu.KLogger

class GraalContextPool

class GraalContextPoolFactory {
    fun newDefaultContextPool() = GraalContextPool()
}

val graalContextPoolFactory = GraalContextPoolFactory()

abstract class AbstractScriptRunner<T : PluggableObject> {
    abstract val logger: KLogger
    abstract val accessControlDomain: AccessControlDomain
    abstract fun contextPoolOf(pluggableObject: PluggableObject): GraalContextPool
}
