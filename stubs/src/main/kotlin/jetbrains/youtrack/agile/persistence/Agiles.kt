// Stand-in of the YouTrack host for the reports module: agile boards, their columns and sprints.
package jetbrains.youtrack.agile.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.swimlane.XdSwimlaneSettings
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.*
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.*

/**
 * A board over some projects. Columns are values of the state field. Sprint membership of issues is explicit
 * (`isExplicit`), follows the values of `sprintSyncField` matched to sprint names, or, with `disableSprints` or neither
 * of those, holds every issue of the board's projects.
 */
class XdAgile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAgile>("Agile", TransientStoreContainer)

    var name by xdRequiredStringProp()
    var owner: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    val projects by xdLink0_N(XdProject, onTargetDelete = OnDeletePolicy.CLEAR)
    val sprints: XdMutableQuery<XdSprint> by xdChildren0_N(XdSprint::agile)
    var disableSprints by xdBooleanProp()
    var isExplicit by xdBooleanProp()
    var sprintSyncField: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var hideSubtasksOfCards by xdBooleanProp()
    var swimlaneSettings: XdSwimlaneSettings? by xdChild0_1(XdSwimlaneSettings::agile)
    /** The estimation field of the board. */
    var timePrototype: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var originalEstimation: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var columnSettings: XdColumnSettings? by xdChild0_1(XdColumnSettings::agile)

    /** The field whose values make the columns. */
    val statePrototype: XdCustomFieldPrototype? get() = columnSettings?.field

    fun getSortedColumns(): List<XdAgileColumn> =
        columnSettings?.columns?.asSequence()?.sortedBy { it.ordinal }?.toList() ?: emptyList()

    val swimlaneSettingsLogic: SwimlaneSettingsLogic get() = SwimlaneSettingsLogic(swimlaneSettings)
}

class SwimlaneSettingsLogic(private val settings: XdSwimlaneSettings?) {
    /** Whether the issue is a swimlane (a row) of the board rather than a card. */
    fun isSwimlane(issue: XdIssue): Boolean = settings != null && settings.enabled && settings.isSwimlane(issue)
}

class XdColumnSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdColumnSettings>("ColumnSettings", TransientStoreContainer)

    var agile: XdAgile by xdParent(XdAgile::columnSettings)
    var field: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    val columns: XdMutableQuery<XdAgileColumn> by xdChildren0_N(XdAgileColumn::columnSettings)
}

class XdAgileColumn(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAgileColumn>("AgileColumn", TransientStoreContainer)

    var columnSettings: XdColumnSettings by xdParent(XdColumnSettings::columns)
    var ordinal by xdIntProp()
    val fieldValues: XdMutableQuery<XdAgileColumnFieldValue> by xdChildren0_N(XdAgileColumnFieldValue::column)

    val agile: XdAgile get() = columnSettings.agile
    val allPresentations: List<String> get() = fieldValues.asSequence().map { it.presentation }.toList()
}

/** One value of a column, with the bundle elements of that name in the board's projects. */
class XdAgileColumnFieldValue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAgileColumnFieldValue>("AgileColumnFieldValue", TransientStoreContainer)

    var column: XdAgileColumn by xdParent(XdAgileColumn::fieldValues)
    var presentation by xdRequiredStringProp()
    val fields by xdLink0_N(XdField, onTargetDelete = OnDeletePolicy.CLEAR)
}

class XdSprint(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSprint>("Sprint", TransientStoreContainer)

    var agile: XdAgile by xdParent(XdAgile::sprints)
    var name by xdRequiredStringProp()
    var start by xdNullableLongProp()
    var finish by xdNullableLongProp()
    var archived by xdBooleanProp()
    var obsolete by xdBooleanProp()
    /** Issues put into the sprint by hand, on boards with explicit sprints. */
    val issues by xdLink0_N(XdIssue, onTargetDelete = OnDeletePolicy.CLEAR)

    val isUnscheduled: Boolean get() = start == null && finish == null

    /** Every issue of the sprint. */
    val allIssues: Sequence<XdIssue>
        get() = when {
            agile.disableSprints -> XdIssue.all().asSequence().filter { agile.projects.contains(it.project) }
            agile.isExplicit -> issues.asSequence()
            else -> XdIssue.all().asSequence().filter { containsIssue(it) }
        }
}

fun XdSprint.containsIssue(issue: XdIssue): Boolean {
    val agile = agile
    return when {
        !agile.projects.contains(issue.project) -> false
        agile.disableSprints -> true
        agile.isExplicit -> issues.contains(issue)
        else -> agile.sprintSyncField?.getValues(issue)?.any { (it as? XdField)?.name.equals(name, ignoreCase = true) } ?: true
    }
}

/** Issues of the sprint that match the query (all of them for a blank query), as seen by the board owner. */
fun XdSprint.getReportedIssues(query: String?): XdQuery<XdIssue> {
    if (query.isNullOrBlank()) return allIssues.asQuery(XdIssue)
    val result = issueSearchParser.parse(agile.projects.asIterable(), query, contextFactory.createSearchContext(agile.owner))
    val matching = requestBuilderFactory.newRequestBuilder(result).secure().issues().toSet()
    return allIssues.filter { it in matching }.asQuery(XdIssue)
}

fun constrainsValidationException(message: String): ConstraintsValidationException =
    ConstraintsValidationException(UserConstraintValidationException(message))

fun constrainsValidationException(entity: XdEntity, message: String): ConstraintsValidationException =
    constrainsValidationException("$message (${entity.entity})")
