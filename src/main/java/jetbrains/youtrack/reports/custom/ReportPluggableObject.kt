/*
 * Represents a loaded report script as a global pluggable object tagged with the report app tag.
 * It carries the declared parameters and a description, and finds its script runner through the
 * Spring service locator.
 */
package jetbrains.youtrack.reports.custom

import java.util.Locale

import jetbrains.youtrack.core.app.XdAppTag
import jetbrains.youtrack.scripts.model.PluggableObject
import jetbrains.youtrack.scripts.persistent.AbstractScriptRunner
import jetbrains.youtrack.spring.runtime.ServiceLocator

class ReportPluggableObject(name: String) : PluggableObject(name) {
    override val shortTypeName: String = "report"
    override val isGlobal: Boolean = true

    /**
     * Empty until set by the code that builds this object.
     */
    var parameters: List<CustomReportParameter> = emptyList()
    var description: String? = null

    // The runner bean is looked up by its class simple name with a lower-cased first letter
    override fun getRunner(): AbstractScriptRunner<*> {
        val name = ReportScriptRunner::class.java.simpleName
        // For ReportScriptRunner this gives the bean name reportScriptRunner, which is Spring's
        // default name for an unnamed @Service.
        return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as ReportScriptRunner
    }

    override fun getRelatedAppTag(): XdAppTag = XdAppTag.REPORT

    fun calculate(): CustomReportDataJson {
        return CustomReportDataJson("nah")
    }
}
