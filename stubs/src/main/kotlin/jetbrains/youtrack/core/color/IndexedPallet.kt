// Stand-in of the YouTrack host for the reports module: the pallet of field value colours.
package jetbrains.youtrack.core.color

/** One colour of the pallet: background and foreground as CSS colours; index 0 means no colour. */
data class IndexedPallet(val index: Int, val background: String, val foreground: String) {
    companion object {
        private val pallet = listOf(
            "#fff" to "#444", "#8d5100" to "#fff", "#ce6700" to "#fff", "#409600" to "#fff", "#0070e4" to "#fff",
            "#900052" to "#fff", "#0050a1" to "#fff", "#2f9890" to "#fff", "#8e1600" to "#fff", "#dc0083" to "#fff",
            "#7dbd36" to "#fff", "#ff7123" to "#fff", "#ff7bc3" to "#fff", "#fed74a" to "#444", "#b7e281" to "#444"
        ).mapIndexed { i, (bg, fg) -> IndexedPallet(i, bg, fg) }

        /** The colour of the index; no colour for a missing or unknown index. */
        fun getByIndex(index: Int?): IndexedPallet = pallet.getOrNull(index ?: 0) ?: pallet[0]
    }
}
