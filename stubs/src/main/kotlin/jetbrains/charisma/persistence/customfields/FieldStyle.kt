// Stand-in of the YouTrack host for the reports module: a colour of the palette, named by its index.
package jetbrains.charisma.persistence.customfields

import jetbrains.gap.resource.Entity

/** The palette colour [index]; its id is the index. One sent in a request body holds the id sent. */
open class FieldStyle(private val index: Int? = null) : Entity() {
    override val id: String get() = index?.toString() ?: super.id.orEmpty()
}
