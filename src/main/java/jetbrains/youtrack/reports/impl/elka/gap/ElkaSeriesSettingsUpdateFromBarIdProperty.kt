/*
 * Delegates every read and write to ElkaSeriesSettings::barId.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.reflect.KMutableProperty1

internal object ElkaSeriesSettingsUpdateFromBarIdProperty : KMutableProperty1<ElkaSeriesSettings, Int> by ElkaSeriesSettings::barId
