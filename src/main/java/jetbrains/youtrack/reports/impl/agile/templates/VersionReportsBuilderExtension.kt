/*
 * Board builder extension registered under the version template's name. It gives the board a new
 * report settings object left at its defaults.
 */
package jetbrains.youtrack.reports.impl.agile.templates

import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.builder.AgileBoardBuilderExtension
import jetbrains.youtrack.agile.templates.VersionAgileTemplate
import jetbrains.youtrack.reports.impl.agile.XdAgileReportSettings
import jetbrains.youtrack.reports.impl.agile.reportSettings
import org.springframework.stereotype.Service

@Service
class VersionReportsBuilderExtension : AgileBoardBuilderExtension {
    override val name: String = VersionAgileTemplate.name

    override fun extend(agile: XdAgile) {
        // Any settings the board already had are overwritten, and no option is customised.
        agile.reportSettings = XdAgileReportSettings.new()
    }
}
