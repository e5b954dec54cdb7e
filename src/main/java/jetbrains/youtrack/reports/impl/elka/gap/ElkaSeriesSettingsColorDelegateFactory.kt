/*
 * Provides a delegate that maps a series' colour to and from the integer colorIndex stored on its
 * entity.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KProperty

// The series colour: the palette index stored as colorIndex
internal object ElkaSeriesSettingsColorDelegateFactory : () -> Delegate<ElkaSeriesSettings, FieldStyle> {
    override fun invoke(): Delegate<ElkaSeriesSettings, FieldStyle> {
        return object : PropertyDelegate<ElkaSeriesSettings, FieldStyle>() {
            /**
             * A new FieldStyle is built from the stored index on every read.
             */
            override fun getValue(thisRef: ElkaSeriesSettings, property: KProperty<*>) = FieldStyle(thisRef.xdEntity.colorIndex)

            override fun setValue(thisRef: ElkaSeriesSettings, property: KProperty<*>, value: FieldStyle) {
                // Only the style's id is kept, converted to an integer and stored as colorIndex.
                thisRef.xdEntity.colorIndex = value.id.toInt()
            }
        }
    }
}
