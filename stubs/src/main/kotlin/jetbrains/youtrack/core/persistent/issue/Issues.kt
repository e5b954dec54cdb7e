// Stand-in of the YouTrack host for the reports module: projects and issues.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.*

class XdProject(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project", TransientStoreContainer) {
        fun findByKey(key: String): XdProject? = all().entities().map { XdProject(it) }.firstOrNull { it.shortName.equals(key, ignoreCase = true) }
    }

    var shortName by xdRequiredStringProp(unique = true)
    var name by xdRequiredStringProp()
    var template by xdBooleanProp()
    var archived by xdBooleanProp()

    val displayName: String get() = name
}

/**
 * Custom field values live on the issue entity under the prototype's [jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype.valueName]:
 * a property for simple types, links for bundle and user types.
 */
class XdIssue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssue>("Issue", TransientStoreContainer)

    var project by xdLink1(XdProject)
    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var reporter by xdLink0_1(XdUser)
    var created by xdLongProp()
    var updated by xdLongProp()
    var resolved by xdNullableLongProp()
    var votes by xdIntProp()
    var parent: XdIssue? by xdLink0_1(XdIssue, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CLEAR)
    /** Not submitted yet: a draft has no number in its project. */
    val isDraft: Boolean get() = numberInProject <= 0

    val idReadable: String get() = "${project.shortName}-$numberInProject"

    val isResolved: Boolean get() = resolved != null

    /** Deleted issues leave the store: a removed entity is a deleted issue. */
    val deleted: Boolean get() = isRemoved
}

/** A project the user pinned (or unpinned). */
class XdProjectPin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectPin>("ProjectPin", TransientStoreContainer)

    var user by xdLink1(XdUser, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var project by xdLink1(XdProject, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var pinned by xdBooleanProp()
}
