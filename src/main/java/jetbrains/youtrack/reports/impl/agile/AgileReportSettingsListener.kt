/*
 * Whenever agile report settings are saved, resets every report attached to them, unless the
 * persistence layer is read-only.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.persistent.isReadonly
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import org.springframework.stereotype.Service

@Service
class AgileReportSettingsListener : SelfRegisteredXdListener<XdAgileReportSettings>() {
  override fun updatedSync(old : XdAgileReportSettings, current : XdAgileReportSettings) {
    if (isReadonly()) {
      return
    }
    current.reports.resetAll()
  }
}
