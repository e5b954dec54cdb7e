// Stand-in of the YouTrack host for the reports module: installed apps (plugins), their entries and tags.
package jetbrains.youtrack.core.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.*

class XdPlugin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPlugin>("Plugin", TransientStoreContainer)

    var name by xdRequiredStringProp()
    val entries by xdChildren0_N(XdPluginEntry::plugin)
}

/** One pluggable object of an app, such as a report script. */
class XdPluginEntry(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPluginEntry>("PluginEntry", TransientStoreContainer)

    var name by xdRequiredStringProp()
    var plugin: XdPlugin by xdParent(XdPlugin::entries)

    val fullName: String get() = "${plugin.name}/$name"
}

/** Where in the tracker an app's entry is used. */
class XdAppTag(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdAppTag>("AppTag", TransientStoreContainer) {
        val REPORT by enumField { }
    }
}
