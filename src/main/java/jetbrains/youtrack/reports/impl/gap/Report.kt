/*
 * Exposes a stored XdReport as a REST entity: name, query, owner, sharing, pin, status and
 * recalculation fields are delegates bound to the same underlying database entity. Read and update
 * checks ask xdEntity about the logged-in user. updateFrom copies an incoming Report in a fixed
 * order: it sets the owner on new reports, then copies simple fields, deprecated visibility,
 * sharing settings and projects, then runs the share check, and finally updates status and pin.
 */
package jetbrains.youtrack.reports.impl.gap

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.update
import jetbrains.youtrack.api.reports.agile.ReportEntity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.reports.Localization
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.plugin.getQueryUrl

import kotlinx.dnq.util.getDBName

abstract class Report<T : ReportData> : DatabaseEntity(), ReportEntity {
    override val xdEntity: XdReport<*> by entityDelegate()

    var name by string()

    open var projects by directed_many(Project::class.java)

    open var query by string()

    /**
     * Defaults to the raw query; subclasses can override it, and effectiveQueryUrl then follows
     * the override.
     */
    open val effectiveQuery: String?
        get() = query

    /**
     * Builds the URL from the projects stored on xdEntity, not from any unsaved incoming value.
     */
    open val effectiveQueryUrl: String?
        get() = xdEntity.projects.getQueryUrl(effectiveQuery)

    var owner by directed(User::class.java)
    open val own: Boolean
        get() = this.owner?.xdEntity == loggedInUser

    /**
     * Both sharing collections live on this report's entity, located by the database names of the
     * visibleToUsers and visibleToGroups links.
     */
    open val readSharingSettings by editableDelegate {
        XodusDatabase.wrap(
            ReportSharingSettings::class,
            entity,
            XdReport<*>::visibleToUsers.getDBName(),
            XdReport<*>::visibleToGroups.getDBName()
        )
    }

    open val updateSharingSettings: ReportSharingSettings by editableDelegate(ReportUpdateSharingSettingsFactory(this))

    @Deprecated("user sharingSettings")
    var visibleTo: UserGroup? by nullableDelegate(ReportVisibleToDelegateFactory)

    @Deprecated("user sharingSettings")
    var updateableBy: UserGroup? by nullableDelegate(ReportUpdateableByDelegateFactory)

    open val pin by editableDelegate { XodusDatabase.wrap(ReportPin::class, entity) }

    open val status by editableDelegate { XodusDatabase.wrap(ReportStatus::class, entity) }

    open var invalidationInterval by long()

    open val lastCalculated: Long? by long_nullable()

    open val editable by readOnlyDelegate { canUpdate() }

    /**
     * Subclasses must override this; reading it on the base class throws.
     */
    open val data: T?
        get() = throw UnsupportedOperationException()

    protected open override fun isAccessible(): Boolean {
        return xdEntity.canRead(loggedInUser)
    }

    override fun canUpdate(): Boolean {
        return xdEntity.canUpdate(loggedInUser)
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // The owner is assigned only on creation, so later updates keep the original owner;
        // xdOwner is read afterwards so it includes a newly assigned owner.
        if (entity.isNew) {
            owner = XodusDatabase.wrap(User::class.java, loggedInUser.entity)
        }
        val xdOwner = xdEntity.owner

        // update simple fields
        arrayListOf(
            ReportUpdateFromNameProperty,
            ReportUpdateFromQueryProperty,
            ReportUpdateFromInvalidationIntervalProperty

        ).forEach { prop ->
            apply(that, prop)
        }

        // Any non-Report input fails here with a ClassCastException; the cast also gives access to
        // the projects and sharing members below.
        that as Report<*>
        updateFromDeprecatedVisibility(that)

        if (that.provides(Report<*>::readSharingSettings)) {
            this.readSharingSettings.updateFrom(that.readSharingSettings)
        }
        if (that.provides(Report<*>::updateSharingSettings)) {
            this.updateSharingSettings.updateFrom(that.updateSharingSettings)
        }

        // Omitted or empty projects both mean all projects and need CREATE_REPORT for the owner,
        // not the caller. Omitted leaves the stored projects unchanged, while an explicit empty
        // list clears them.
        val projectsProvided = that.provides(ReportUpdateFromProjectsProperty)
        val forAllProjects = !projectsProvided || that.projects.isEmpty()
        if (forAllProjects) {
            if (!security.hasPermission(xdOwner, Permission.CREATE_REPORT)) {
                throw ForbiddenException("You are not allowed to create a report")
            }
            if (projectsProvided) {
                projects = emptyList()
            }
        } else {
            // A non-empty list passes through a filter built for the owner before it is stored.
            applyCollection(that, Report<*>::projects, ReportUpdateFromSecuredProjects(xdOwner))
        }
        // Runs after sharing and projects are applied, so it checks the final state; a shared
        // report needs an owner allowed to share.
        if (!xdEntity.isPrivate() && !xdEntity.canShare(xdOwner)) {
            throw ForbiddenException(Localization.reportOwnerCannotShareReport())
        }

        // Status and pin change only if every earlier check passed.
        update(that, ReportUpdateFromStatusProperty)
        update(that, ReportUpdateFromPinProperty)
    }

    /**
     * Each deprecated field goes through its own secured converter.
     */
    private fun updateFromDeprecatedVisibility(that: Entity) {
        apply(that, ReportUpdateFromDeprecatedVisibilityVisibleToProperty, ReportUpdateFromDeprecatedVisibilitySecuredVisibleTo)
        apply(that, ReportUpdateFromDeprecatedVisibilityUpdateableByProperty, ReportUpdateFromDeprecatedVisibilitySecuredUpdateableBy)
    }
}
