package jetbrains.youtrack.reports.impl.elka.gap

/**
 * Shared reference to the settings' report back-link, passed to saveChild.
 */
internal val projectGroupReportProperty = ElkaProjectGroupSettings::report
