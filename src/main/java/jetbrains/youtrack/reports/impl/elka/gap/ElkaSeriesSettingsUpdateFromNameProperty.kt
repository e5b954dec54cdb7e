/*
 * Delegates every read and write to ElkaSeriesSettings::name, which may be null.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.reflect.KMutableProperty1

internal object ElkaSeriesSettingsUpdateFromNameProperty : KMutableProperty1<ElkaSeriesSettings, String?> by ElkaSeriesSettings::name
