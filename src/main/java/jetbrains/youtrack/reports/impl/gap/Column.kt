/*
 * Exposes one report column as a REST entity whose public properties are all computed on demand
 * from the value type, ColumnJson data and Report given at construction. Display fields pass
 * straight through from the data. User and issue turn stored ids into wrapped database entities.
 * The query properties combine the column's query string with the report's projects. Every
 * constructor argument defaults to null, and its private accessor throws NullPointerException when
 * read, so a Column built without one fails on the first property that needs it.
 */
package jetbrains.youtrack.reports.impl.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.toValuePresentation
import jetbrains.youtrack.reports.impl.distribution.ColumnJson
import jetbrains.youtrack.reports.plugin.getQuery
import jetbrains.youtrack.reports.plugin.getQueryUrl

open class Column(
        @JsonIgnore
        private val _valueType: String? = null,
        @JsonIgnore
        private val _data: ColumnJson? = null,
        @JsonIgnore
        private val _report: Report<*>? = null
) : Entity() {
    /**
     * Columns have no identity of their own, so the id is always the empty string.
     */
    override val id: String get() = ""

    open val name: String get() = data.displayName
    open val index: Int get() = data.index
    open val naturalSortIndex: Int get() = data.naturalSortIndex
    open val colorIndex: Int get() = data.colorIndex
    open val avatarUrl: String? get() = data.avatarUrl

    // Any failure while resolving the user yields no user
    open val user: User? get() = data.userRingId?.runCatching {
        hubUuidResolver.resolveUser(this)?.let { XodusDatabase.wrap(User::class.java, it.entity) }
    }?.getOrNull()
    /**
     * Yields null when there is no issue id, no issue has that id, or the current user lacks READ
     * access to it.
     */
    open val issue: Issue? get() = data.issueId?.let { issueId -> tryFindById(XdIssue, issueId)?.takeIf { it.isAccessible(Operation.READ) }?.let { XodusDatabase.wrap(Issue::class.java, it.entity) } }

    /**
     * Both query properties need the report and the data to have been supplied.
     */
    open val issuesQuery: String? get() = report.xdEntity.projects.getQuery(data.queryString)
    open val queryUrl: String? get() = report.xdEntity.projects.getQueryUrl(data.queryString)
    /**
     * The raw size is formatted according to the column's value type.
     */
    open val size: ValuePresentation
        get() = data.size.toValuePresentation(valueType)

    /**
     * The column itself is always reported as accessible; the issue property does its own READ
     * check.
     */
    protected open override fun isAccessible() = true

    private val valueType: String
        @JsonIgnore
        get() = _valueType ?: throw NullPointerException("Not initialized with value type")
    private val data: ColumnJson
        @JsonIgnore
        get() = _data ?: throw NullPointerException("Not initialized with data")
    private val report: Report<*>
        @JsonIgnore
        get() = _report ?: throw NullPointerException("Not initialized with report")
}
