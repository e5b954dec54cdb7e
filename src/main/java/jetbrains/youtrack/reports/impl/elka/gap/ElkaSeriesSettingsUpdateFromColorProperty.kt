/*
 * Delegates every read and write to ElkaSeriesSettings::color, so the colour property can be
 * passed as an object.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.persistence.customfields.FieldStyle
import kotlin.reflect.KMutableProperty1

internal object ElkaSeriesSettingsUpdateFromColorProperty : KMutableProperty1<ElkaSeriesSettings, FieldStyle> by ElkaSeriesSettings::color
