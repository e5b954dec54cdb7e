/*
 * Report error messages, each property delegated to localize0 with a fixed key, so renaming a
 * property leaves its key and text unchanged.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0

object Localization: LocalizationMessagesContainer {
  val invalidAggregationField by localize0("Invalid_aggregation_field")
  val aggregationFieldNotSet by localize0("Aggregation_field_is_not_set")
  /**
   * The last two keys use the youtrack.reports. prefix, and the first two do not.
   */
  val notEnoughPermissionsToCreateReportInSelectedProjects by localize0("youtrack.reports.you_dont_have_permissions_to_create_report_in_projects")
  val reportOwnerCannotShareReport by localize0("youtrack.reports.report_owner_dont_have_permissions_to_share_this_report")
}
