/*
 * Registers, as a Spring component, per-type entity security for XdPluginReportConfiguration, tied
 * to that type through its companion object.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.reports.custom.XdPluginReportConfiguration

import kotlinx.dnq.XdEntityType

import org.springframework.stereotype.Component

@Component
class PluginReportConfigurationSecurity : PerTypeEntitySecurity<XdPluginReportConfiguration> {
  override val xdEntityType: XdEntityType<XdPluginReportConfiguration>
      get() = XdPluginReportConfiguration

  /**
   * Returns false for every entity, operation and user, so each check reports the entity as not
   * accessible.
   */
  override fun isAccessible(xdEntity: XdPluginReportConfiguration, operation: Operation, user: XdUser) = false
}
