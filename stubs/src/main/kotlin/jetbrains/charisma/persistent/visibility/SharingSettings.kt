// Stand-in of the YouTrack host for the reports module: gap sharing settings over a pair of user and group links of an entity.
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.findSecured
import kotlin.reflect.KProperty

/** Who may see (or update) the entity: the users and groups linked by [usersLinkName] and [groupsLinkName]. */
open class SharingSettings(usersLinkName: String = "", groupsLinkName: String = "") : DatabaseEntity() {
    var permittedUsers: Collection<User> by directed_many(User::class.java).by(usersLinkName)

    var permittedGroups: Collection<UserGroup> by directed_many(UserGroup::class.java).by(groupsLinkName)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyCollection(that, SharingSettings::permittedUsers) { it.permittedUsers.map { user -> user.findSecured() } }
        applyCollection(that, SharingSettings::permittedGroups) { it.permittedGroups.map { group -> group.findSecured() } }
    }
}

/** One group of sharing settings, read and set as a single value (the first group; setting replaces them all). */
abstract class SingleGroupSharingSettingsDelegate<R>(name: String) : Delegate<R, UserGroup?>() {
    init {
        by(name)
    }

    abstract fun getSharingSettings(thisRef: R): SharingSettings

    override fun getValue(thisRef: R, property: KProperty<*>): UserGroup? = getSharingSettings(thisRef).permittedGroups.firstOrNull()

    override fun setValue(thisRef: R, property: KProperty<*>, value: UserGroup?) {
        getSharingSettings(thisRef).permittedGroups = listOfNotNull(value)
    }
}
