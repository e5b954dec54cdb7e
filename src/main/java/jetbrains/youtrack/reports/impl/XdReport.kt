/*
 * Defines the persistent base for reports: each report stores a name, owner, query, optional
 * project scope, a cached result blob, error and calculation state, and sharing lists for reading
 * and updating. A new report starts in the CALCULATING state with its own progress child. On
 * flush, an existing report whose query or project links actually changed is flagged for
 * recalculation. Access checks combine app-admin rights, per-project permissions over the report's
 * effective projects, ownership and the sharing lists. Two top-level helpers follow: one separates
 * link edits that add or remove something from edits that do not, and one filters entities by
 * their project links.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.exception.Constraints
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.search.QueryContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.ReportCalculationException

import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.any
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * T is the type of the calculated result. Subclasses register an XdReportEntityType that supplies
 * its class.
 */
abstract class XdReport<T>(entity: Entity) : XdEntity(entity), QueryContainer {
    var name by xdRequiredStringProp()
    open var owner by xdLink1(XdUser)
    override var query by xdStringProp()
    val projects by xdLink0_N(XdProject)
    var error by xdLink0_1(XdReportError)
    var errorMessage by xdStringProp()
    var lastCalculated by xdNullableLongProp()
    var data by xdBlobProp()
    var hidden by xdBooleanProp()
    val visibleToGroups by xdLink0_N(XdUserGroup, "visibleTo")
    val visibleToUsers by xdLink0_N(XdUser)
    val updateableByGroups by xdLink0_N(XdUserGroup, "updateableBy")
    val updateableByUsers by xdLink0_N(XdUser)
    var invalidationInterval by xdLongProp()
    var state by xdLink1(XdReportState, "__state__")

    var calculationProgress by xdChild1(XdReportCalculationProgress::report)

    var requiresRecalculation by xdBooleanProp()

    open val usedCustomFields: Iterable<XdCustomFieldPrototype> get() = emptyList()

    /**
     * The type registered in XdModel for this entity is cast to XdReportEntityType, and `!!`
     * throws if that type is not registered.
     */
    @Suppress("UNCHECKED_CAST")
    val dataType: Class<out T>
        get() = (XdModel[entity.type]!!.entityType as XdReportEntityType<T, XdReport<T>>).dataType

    /**
     * An empty project set means the report covers all projects rather than none.
     */
    val forAllProjects: Boolean
        get() = projects.isEmpty

    /**
     * Negative blob sizes are clamped to zero, so only a blob with at least one byte counts as
     * data.
     */
    val hasData: Boolean
        get() = maxOf(0L, entity.getBlobSize(XdReport<*>::data.getDBName())) > 0L

    /**
     * Runs once, when the entity is created. The progress record links back through its report
     * property, so each report owns exactly one progress child from the start.
     */
    override fun constructor() {
        state = XdReportState.CALCULATING
        calculationProgress = XdReportCalculationProgress.new {
            report = this@XdReport
        }
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // The name is trimmed only when it is new or has changed. The forbidden-character check
        // therefore runs on the trimmed value.
        if (isNew || hasChanges(XdReport<*>::name)) {
            name = name.trim()
            Constraints.assertNoForbiddenPathChars(this, XdReport<*>::name, localizer.localizedMsg("Report.Name"))
        }
        // An existing report whose inputs changed is flagged for recalculation
        if (!isNew && requiresRecalculation()) {
            requiresRecalculation = true
        }
    }

    /**
     * This is true only when the report has exactly one project and that project is a template. An
     * empty or multi-project scope gives false.
     */
    val template: Boolean
        get() = projects.size() == 1 && projects.first().template

    /**
     * For an all-projects report, this returns the projects where the owner has both
     * READ_PROJECT_BASIC and CREATE_REPORT, minus templates. For example, if the owner can read A,
     * B and C but create reports only in B and C, the result is B and C. An explicit scope is
     * returned as is.
     */
    val readableProjects: XdQuery<XdProject>
        get() = if (projects.isEmpty) {
            val projects = security.getProjects(owner, Permission.READ_PROJECT_BASIC, false) intersect security.getProjects(owner, Permission.CREATE_REPORT, false)
            (if (projects.isEmpty()) XdProject.emptyQuery()
                    else XdProject.all().query(IterableDecorator(projects.filterNotNull().map { it.entity })))
                .query(XdProject::template ne true)

        } else {
            projects
        }

    /**
     * A report is private only when neither sharing list has an entry. Owner and update lists are
     * ignored here.
     */
    fun isPrivate(): Boolean {
        return visibleToGroups.isEmpty && visibleToUsers.isEmpty
    }

    /**
     * Subclasses may add their own inputs. Projects use hasRealChanges, so re-linking the same
     * project set does not trigger recalculation.
     */
    open fun requiresRecalculation(): Boolean {
        return hasChanges(XdReport<*>::query)
                || hasRealChanges(XdReport<*>::projects)
    }

    open val type: String
        get() = Companion.toShortType(entity.type)

    fun isPinned(user: XdUser): Boolean {
        return XdReportPin.isPinned(this, user)
    }

    fun setPinned(pinned: Boolean, user: XdUser) {
        XdReportPin.setPinned(this, user, pinned)
    }

    /**
     * By default, the report is deleted when a custom field it uses is removed.
     */
    open fun onRemoveUsedCustomFieldPrototype(field: XdCustomFieldPrototype) {
        delete()
    }

    /**
     * Stores the message together with the error kind. clearError resets both fields.
     */
    open fun handleReportCalculationException(e: ReportCalculationException) {
        errorMessage = e.message
        error = XdReportError.CALCULATION_ERROR
    }

    open fun clearError() {
        error = null
        errorMessage = null
    }

    /**
     * App admins always pass. Everyone else needs READ_REPORT in every effective project, and must
     * also be the owner or be covered by the visibility lists.
     */
    open fun canRead(user: XdUser = loggedInUser): Boolean {
        val hasReadPermission = hasPermission(user, Permission.READ_REPORT)
        return security.hasPermission(user, Permission.ADMIN_UPDATE_APP) ||
                (hasReadPermission && (owner == user || isAccessible(user, visibleToGroups, visibleToUsers)))
    }

    open fun canShare(user: XdUser = loggedInUser): Boolean {
        return security.hasPermission(user, Permission.ADMIN_UPDATE_APP) ||
                hasPermission(user, Permission.SHARE_REPORT)
    }

    /**
     * The check uses `all` over the effective projects, so an empty list passes. For example, an
     * explicit scope in which every project is archived grants the permission.
     */
    private fun hasPermission(user: XdUser, permission: Permission): Boolean {
        val actualProjects = if (projects.isEmpty) readableProjects.toList() else projects.toList().filter { !it.archived }
        return actualProjects.all { security.hasPermission(user, permission, it) }
    }

    /**
     * Unlike canRead, no per-project permission is checked here.
     */
    open fun canUpdate(user: XdUser = loggedInUser): Boolean {
        return security.hasPermission(user, Permission.ADMIN_UPDATE_APP) ||
                owner == user || isAccessible(user, updateableByGroups, updateableByUsers)
    }

    /**
     * A single all-users group in the list grants access to every user.
     */
    private fun isAccessible(user: XdUser, groups: XdQuery<XdUserGroup>, users: XdQuery<XdUser>): Boolean {
        return users.contains(user) || groups.any(XdUserGroup::allUsersGroup eq true) || (groups intersect user.groups).isNotEmpty
    }

    private fun userInGroup(group: XdUserGroup?, xdUser: XdUser): Boolean {
        return (if (group != null) xdUser.isInGroup(group) else false)
    }

    /**
     * Registers the entity type under the name "Report", with an untyped result.
     */
    companion object : XdReportEntityType<Any, XdReport<Any>>("Report")
}

/**
 * hasChanges alone can be true without any net link change. This version also requires at least
 * one link to have been added or removed.
 */
fun <R : XdEntity, T : XdEntity> R.hasRealChanges(property: KProperty1<R, XdMutableQuery<T>>) =
        hasChanges(property) &&
                (getAddedLinks(property).isNotEmpty() || getRemovedLinks(property).isNotEmpty())

// All rows when projects is null, else the rows whose projects all lie within them (no projects: all projects)
fun <T : XdEntity> XdEntityType<T>.filterByProjects(property: KProperty1<T, XdQuery<XdProject>>, projects: Iterable<XdProject>?): XdQuery<T> {
    if (projects == null) return all()
    val projectsSet = projects.toSet()
    // All entities are loaded and tested in memory. For example, with projects {A, B}, a row
    // linked to [A] is kept and a row linked to [A, C] is dropped.
    val rows = all().asIterable().filter { projectsSet.containsAll(property.get(it).toList()) }
    // When no row matches, an empty query is returned instead of a decorator over an empty list.
    return if (rows.isEmpty()) emptyQuery() else all().query(IterableDecorator(rows.map { it.entity }))
}
