package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.reflect.KMutableProperty1

// The report's side of the group's report link
internal object ElkaProjectGroupSettingsReportProjectGroupsProperty : KMutableProperty1<ElkaReport, Collection<ElkaProjectGroupSettings>> by ElkaReport::projectGroups
