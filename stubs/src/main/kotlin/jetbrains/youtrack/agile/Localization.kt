// Stand-in of the YouTrack host for the reports module: messages of the agile boards.
package jetbrains.youtrack.agile

import jetbrains.youtrack.core.l10n.localizer

object Localization {
    fun cantUseTimeTracking(): String = localizer.localizedMsg("agile.Cannot_use_spent_time_time_tracking_is_not_enabled_for_the_board_projects")
    fun cantUseEstimation(): String = localizer.localizedMsg("agile.Cannot_use_estimation_the_board_has_no_estimation_field")
}
