/*
 * Keeps the injected list of report rendering settings, sorts it by type once after injection, and
 * finds the settings for a report by its type, ignoring case.
 */
package jetbrains.youtrack.reports

import javax.annotation.PostConstruct
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("youtrackReportSettingsList")
class ReportsSettingsImpl {

    @Autowired
    private lateinit var renderingSettingsList: MutableList<YoutrackReportRenderingSettings>

    /**
     * Runs once after injection, so lookups scan a list that is already ordered by type.
     */
    @PostConstruct
    fun sort() {
        if (renderingSettingsList.size > 1) {
            renderingSettingsList.sortBy {
                it.type
            }
        }
    }

    private fun getByType(type: String): YoutrackReportRenderingSettings? {
        // The type "gantt" always yields null, even when a settings entry with that type exists.
        if (!type.equals("gantt", ignoreCase = true)) {
            // When several entries share a type, the first one in sorted order wins.
            return renderingSettingsList.firstOrNull {
                it.type.equals(type, ignoreCase = true)
            }
        }
        return null
    }

    fun getByReport(report: XdReport<*>): YoutrackReportRenderingSettings? = getByType(report.type)
}
