/*
 * Agile plugin that exposes a board's report settings under the name "reportSettings". It does
 * this by wrapping the board's stored settings entity as AgileReportSettings.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.settings.Agile
import jetbrains.youtrack.agile.settings.AgilePlugin
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
open class AgileReportsPlugin : AgilePlugin {

  override val name = "reportSettings"

  override operator fun get(resource: Agile): AgileReportSettings {
    val reportSettings = resource.xdEntity.reportSettings
    return XodusDatabase.wrap(AgileReportSettings::class.java, reportSettings.entity)
  }

}
