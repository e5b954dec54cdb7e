// Stand-in of the YouTrack host for the reports module: the fields of the query language (predefined, custom, board, issue link).
package jetbrains.charisma.keyword

import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.links.ILinkTypeField
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.parser.FieldFilter
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.containsIssue
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.ValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.timezone
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

abstract class KeywordField(override val presentation: String) : IField {
    override val customFieldPrototype: Entity? get() = null
    override val valueRenderer: ValueRenderer? get() = ValueRenderer { it?.presentation ?: "No $presentation" }

    override fun equals(other: Any?) = other is KeywordField && other.javaClass == javaClass && other.presentation == presentation
    override fun hashCode() = presentation.hashCode()
    override fun toString() = presentation
}

open class PredefinedField(presentation: String, private val values: (XdIssue, XdUser, DateGrouping) -> List<IFieldValue<*>>) : KeywordField(presentation) {
    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?) = values(issue, user, grouping ?: DateGrouping())
}

/** A custom field; its values are those of [prototype] in the issue, an empty field has the empty value. */
class PrototypedField(val prototype: XdCustomFieldPrototype) : KeywordField(prototype.name) {
    override val customFieldPrototype: Entity get() = prototype.entity

    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?) =
            prototype.getValues(issue).map { prototype.type.present(it, user, grouping ?: DateGrouping()) }
                    .ifEmpty { listOf(EmptyCustomFieldValue(prototype.nullValueText)) }
}

/** The sprints of an agile board that hold the issue. */
class BoardField(val board: XdAgile) : KeywordField(board.name) {
    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?) =
            board.sprints.asSequence().filter { it.containsIssue(issue) }.map { FieldValue(it, it.name) }.toList()
}

/** The issues linked to the issue by the link named [linkId] (a link type's association name). */
class IssueLinkField(val linkId: String) : KeywordField(linkId), ILinkTypeField {
    override val link: DirectedLink
        get() {
            val (name, direction) = linkId.substringBeforeLast(':') to linkId.substringAfterLast(':')
            val prototype = XdIssueLinkPrototype.find(name) ?: throw IllegalStateException("No link type $name")
            return prototype.getDirectedLink(if (direction == "inward") LinkDirection.INWARD else if (direction == "outward") LinkDirection.OUTWARD else LinkDirection.BOTH)
        }

    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?) =
            issue.entity.getLinks(linkId).map { IssueIdFieldValue.IssueIdFieldValueImpl(it.toXd()) }
}

/** A work item attribute: its values are those of work items, an issue has none. */
class WorkItemAttributeField(val prototype: jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype) : KeywordField(prototype.name) {
    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?) = emptyList<IFieldValue<*>>()
}

/** A date of the issue; it filters issues by a period of dates. */
class PredefinedDateField(presentation: String, private val date: (XdIssue) -> Long?) : PredefinedField(presentation, { issue, user, grouping ->
    listOfNotNull(date(issue)?.let { grouping.valueOf(it, user.timezone()) })
}) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : XdEntity> getFilter(type: XdEntityType<T>): FieldFilter<T>? = if (type != XdIssue) null else FieldFilter { value, _ ->
        val period = value.fieldValue as DatePeriod
        XdQueryImpl(XdIssue) { XdIssue.all().asSequence().filter { date(it)?.let { d -> d in period.from..period.to } ?: false }.map { it.entity } } as XdQuery<T>
    }
}

private fun date(presentation: String, value: (XdIssue) -> Long?) = PredefinedDateField(presentation, value)

val predefinedFieldProject = PredefinedField("project") { issue, _, _ -> listOf(FieldValue(issue.project, issue.project.name, issue.project.shortName)) }
val predefinedFieldReporter = PredefinedField("reporter") { issue, _, _ ->
    listOfNotNull(issue.reporter?.let { FieldValue(it, it.fullName ?: it.login, it.login) })
}
val predefinedFieldCreated = date("created") { it.created }
val predefinedFieldUpdated = date("updated") { it.updated }
val predefinedFieldResolvedDate = date("resolved date") { it.resolved }
val predefinedFieldResolved: PredefinedField get() = predefinedFieldResolvedDate
val predefinedFieldVotes = PredefinedField("votes") { issue, _, _ -> listOf(FieldValue(issue.votes, issue.votes.toString())) }

val predefinedFields: List<PredefinedField> by lazy {
    listOf(predefinedFieldProject, predefinedFieldReporter, predefinedFieldCreated, predefinedFieldUpdated,
            predefinedFieldResolvedDate, predefinedFieldVotes)
}

fun findPredefinedField(presentation: String): PredefinedField? = predefinedFields.firstOrNull { it.presentation.equals(presentation, ignoreCase = true) }

/** Reads a field from an entity that keeps it in the named slots (see [FilterFieldSupport]). */
class FilterFieldAdapter(private val predefinedFieldPresentation: String?, private val customFieldPrototype: String?,
                         private val board: String?, private val issueLinkId: String?, private val other: String?) {
    fun getField(entity: Entity): IField? =
            FilterFieldSupport.INSTANCE.find(entity, predefinedFieldPresentation, customFieldPrototype, board, issueLinkId, other)
}
