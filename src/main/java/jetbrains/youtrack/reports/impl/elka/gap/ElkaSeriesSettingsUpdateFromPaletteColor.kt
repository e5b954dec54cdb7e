package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.persistence.customfields.FieldStyle

// The colour sent is taken by its id, the palette index
internal object ElkaSeriesSettingsUpdateFromPaletteColor : (ElkaSeriesSettings) -> FieldStyle {
    /**
     * Rebuilds the style from its id only, dropping any other data sent.
     */
    override fun invoke(it: ElkaSeriesSettings): FieldStyle = FieldStyle(it.color.id.toInt())
}
