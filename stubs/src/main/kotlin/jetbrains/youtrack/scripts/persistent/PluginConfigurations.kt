// Stand-in of the YouTrack host for the reports module: configurations of installed apps and of their entries.
package jetbrains.youtrack.scripts.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.app.XdPlugin
import jetbrains.youtrack.core.app.XdPluginEntry
import kotlinx.dnq.*
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery

/** Where the attributes of an app configuration apply. */
class XdAttributeScope(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdAttributeScope>("AttributeScope", TransientStoreContainer) {
        val REPORT by enumField { }
    }
}

/** A configuration of an app; subtypes say where it applies. */
abstract class XdPluginConfiguration(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPluginConfiguration>("PluginConfiguration", TransientStoreContainer)

    var plugin: XdPlugin by xdLink1(XdPlugin, onTargetDelete = OnDeletePolicy.CASCADE)
    var attributeScope: XdAttributeScope? by xdLink0_1(XdAttributeScope)
    val entryConfigurations: XdMutableQuery<XdPluginEntryConfiguration> by xdChildren0_N(XdPluginEntryConfiguration::configuration)

    /** The configurations of the entries that are not widgets; the stand-in has entry configurations only. */
    val nonWidgetConfigurations: XdQuery<XdPluginEntryConfiguration> get() = entryConfigurations

    abstract val initAttributeScope: XdAttributeScope

    fun init(plugin: XdPlugin) {
        this.plugin = plugin
        attributeScope = initAttributeScope
    }

    fun newEntryConfiguration(entry: XdPluginEntry): XdPluginEntryConfiguration {
        val configuration = XdPluginEntryConfiguration.new { this.entry = entry }
        entryConfigurations.add(configuration)
        return configuration
    }
}

class XdPluginEntryConfiguration(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPluginEntryConfiguration>("PluginEntryConfiguration", TransientStoreContainer)

    var configuration: XdPluginConfiguration by xdParent(XdPluginConfiguration::entryConfigurations)
    var entry: XdPluginEntry by xdLink1(XdPluginEntry, onTargetDelete = OnDeletePolicy.CASCADE)
}
