/*
 * Presents a plugin entry as a report-kind pluggable object, serialized as a secondary resource.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.scripts.gaprest.PluggableObject

@SecondarySerializer
open class ReportPluggableObject : PluggableObject() {
    override val xdEntity: XdPluginEntry by entityDelegate()

    /**
     * A fixed string, the same for every instance.
     */
    val typeAlias = "report"
}
