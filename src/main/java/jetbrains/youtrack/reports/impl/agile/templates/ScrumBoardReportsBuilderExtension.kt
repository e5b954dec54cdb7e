/*
 * Board builder extension for the Scrum template that picks the burndown Y axis from the board's
 * projects. It looks for an estimation field available to the board owner. If one is found, the Y
 * axis becomes estimation and spent time when the field supports time tracking in those projects,
 * and plain estimation otherwise. If none is found, yAxis keeps its default.
 */
package jetbrains.youtrack.reports.impl.agile.templates

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.isEstimationField
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.builder.AgileBoardBuilderExtension
import jetbrains.youtrack.agile.persistence.getAvailableEstimationFields
import jetbrains.youtrack.agile.templates.ScrumAgileTemplate
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.agile.XdAgileReportSettings
import jetbrains.youtrack.reports.impl.agile.XdBurndownYAxis
import jetbrains.youtrack.reports.impl.agile.canUseTimeTracking
import jetbrains.youtrack.reports.impl.agile.reportSettings
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Service

@Service
class ScrumBoardReportsBuilderExtension : AgileBoardBuilderExtension {
    override val name: String = ScrumAgileTemplate.name

    override fun extend(agile: XdAgile) {
        // The same projects are used both for the field lookup and for the time-tracking check.
        val projects = agile.projects.asIterable()
        val reportSettings = XdAgileReportSettings.new()
        // The board owner is the user whose access decides which estimation fields are available.
        getEstimationField(projects, agile.owner)?.let {
            // For example, a field whose canUseTimeTracking returns true for these projects gives
            // ESTIMATION_AND_SPENT_TIME, and false gives ESTIMATION.
            reportSettings.yAxis = if (it.canUseTimeTracking(projects)) XdBurndownYAxis.ESTIMATION_AND_SPENT_TIME else XdBurndownYAxis.ESTIMATION
        }
        agile.reportSettings = reportSettings
    }

    // First available estimation field whose name starts with the default localized "estimation" label
    private fun getEstimationField(projects: Iterable<XdProject>, currentUser: XdUser): XdCustomFieldPrototype? =
        projects.getAvailableEstimationFields(currentUser).firstOrNull {
            // The name is matched against the default-locale message, not the user's locale, and a
            // prefix match also accepts longer names that begin with it.
            it.isEstimationField() && it.name.startsWith(localizer.getDefaultMsg("youtrack.timetracking.estimation"))
        }?.entity?.toXd()
}
