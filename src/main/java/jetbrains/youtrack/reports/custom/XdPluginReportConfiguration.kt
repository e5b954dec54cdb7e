/*
 * Defines the persistent configuration that binds a plugin to a single report entry. Instances are
 * created through the companion's new, which runs init with the plugin before the caller's
 * initializer. The report entry is then read and written through reportEntry, and beforeFlush
 * rejects a flush when more than one entry configuration is attached.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.app.XdPlugin
import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.scripts.persistent.XdAttributeScope
import jetbrains.youtrack.scripts.persistent.XdPluginConfiguration
import jetbrains.youtrack.scripts.persistent.XdPluginEntryConfiguration

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.size

class XdPluginReportConfiguration(entity: Entity) : XdPluginConfiguration(entity) {

    companion object : XdNaturalEntityType<XdPluginReportConfiguration>("PluginReportConfiguration", TransientStoreContainer) {
        /**
         * init(plugin) runs before the initializer, so the caller's block sees an already
         * initialized configuration.
         */
        fun new(plugin: XdPlugin, initializer: XdPluginReportConfiguration.() -> Unit = {}): XdPluginReportConfiguration {
            return XdPluginReportConfiguration.new {
                this.init(plugin)
                initializer.invoke(this)
            }
        }
    }

    override val initAttributeScope: XdAttributeScope
        get() = XdAttributeScope.REPORT

    override fun beforeFlush() {
        // The limit is checked only at flush time, so a transaction may hold two entry
        // configurations for a while but cannot flush with them.
        if (entryConfigurations.size() > 1) {
            throw object : DataIntegrityViolationException("PluginReportConfiguration (for plugin '${plugin.name}') can have no more than one entry configurations, has the following: ${(nonWidgetConfigurations.asIterable().joinToString { it.entry.name })}",
                    entity = entity) {}
        }
    }

    /**
     * Reading returns the entry of the first XdPluginEntryConfiguration, or throws
     * IllegalStateException when there is none; writing passes the value to newEntryConfiguration.
     */
    var reportEntry: XdPluginEntry
        get() = entryConfigurations.filterIsInstance(XdPluginEntryConfiguration).firstOrNull()?.entry ?: throw IllegalStateException("Report entry is not available")
        set(value) {
            newEntryConfiguration(value)
        }

}
