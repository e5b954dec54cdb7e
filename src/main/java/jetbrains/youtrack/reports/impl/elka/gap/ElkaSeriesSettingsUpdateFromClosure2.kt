package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.reflect.KMutableProperty1

internal object ElkaSeriesSettingsUpdateFromClosure2 : KMutableProperty1<ElkaSeriesSettings, Int> by ElkaSeriesSettings::barId
