/*
 * Exposes the user time sheets resource for the Me type as a Spring component.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.charisma.persistent.security.Me
import jetbrains.charisma.plugin.PluginResource

import org.springframework.stereotype.Component

@Component
class MeTimeSheetsPluginResource : AbstractUserTimeSheetsPluginResource<Me>(), PluginResource<Me>
