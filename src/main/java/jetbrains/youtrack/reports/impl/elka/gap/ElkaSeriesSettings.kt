/*
 * Models one chart series with a name, a color and a bar id backed by an XdElkaSeriesSettings
 * entity. updateFrom copies these values from another entity after the base fields are copied, and
 * handles color through a palette conversion. Access checks never reject a series.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.reports.impl.elka.XdElkaSeriesSettings

open class ElkaSeriesSettings : DatabaseEntity() {
  override val xdEntity by entityDelegate<XdElkaSeriesSettings>()

  var name: String? by string()
  var color: FieldStyle by delegate(ElkaSeriesSettingsColorDelegateFactory)
  /**
   * Stored under the key "bar" rather than "barId".
   */
  var barId: Int by integer().by("bar")

  override fun updateFrom(that: Entity) {
    super.updateFrom(that)
    apply(that, ElkaSeriesSettingsUpdateFromNameProperty)
    apply(that, ElkaSeriesSettingsUpdateFromBarIdProperty)
    // The extra ElkaSeriesSettingsUpdateFromPaletteColor argument converts the incoming color
    // before it is assigned.
    apply(that, ElkaSeriesSettingsUpdateFromColorProperty, ElkaSeriesSettingsUpdateFromPaletteColor)
  }

  override fun isAccessible(): Boolean {
    return true
  }
}
