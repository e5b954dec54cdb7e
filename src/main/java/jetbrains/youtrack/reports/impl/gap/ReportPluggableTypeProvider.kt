/*
 * Spring component that registers report pluggable objects. It names the model class and wraps
 * each XdPluginEntry's entity into this package's ReportPluggableObject through XodusDatabase.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.scripts.gaprest.PluggableObjectsTypeProvider
import kotlin.reflect.KClass
import org.springframework.stereotype.Component

@Component
class ReportPluggableTypeProvider : PluggableObjectsTypeProvider<ReportPluggableObject> {
    /**
     * The model class comes from the custom package, which is a different ReportPluggableObject
     * from the one doWrap returns.
     */
    override val pluggableObjectModelClass: KClass<jetbrains.youtrack.reports.custom.ReportPluggableObject> = jetbrains.youtrack.reports.custom.ReportPluggableObject::class

    override fun doWrap(pluginEntry: XdPluginEntry): ReportPluggableObject {
        return XodusDatabase.wrap(ReportPluggableObject::class.java, pluginEntry.entity)
    }
}
