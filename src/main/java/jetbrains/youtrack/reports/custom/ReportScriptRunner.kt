/*
 * A Spring service that runs report scripts and logs through its companion's logger. Access checks
 * use the WORKFLOW domain, and each report object gets a default Graal context pool that does not
 * depend on the object.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.youtrack.scripts.access.AccessControlDomain
import jetbrains.youtrack.scripts.model.PluggableObject
import jetbrains.youtrack.scripts.persistent.AbstractScriptRunner
import jetbrains.youtrack.scripts.persistent.GraalContextPool
import jetbrains.youtrack.scripts.persistent.graalContextPoolFactory

import mu.KLogger
import mu.KLogging

import org.springframework.stereotype.Service

@Service
class ReportScriptRunner : AbstractScriptRunner<ReportPluggableObject>() {
    companion object : KLogging()

    override val logger: KLogger get() = Companion.logger
    override val accessControlDomain: AccessControlDomain get() = AccessControlDomain.WORKFLOW

    /**
     * The pluggableObject argument is ignored; each call asks the factory for a default pool.
     */
    override fun contextPoolOf(pluggableObject: PluggableObject): GraalContextPool = graalContextPoolFactory.newDefaultContextPool()
}
