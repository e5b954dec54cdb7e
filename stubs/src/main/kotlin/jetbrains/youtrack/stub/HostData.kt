// Stand-in of the YouTrack host for the reports module: loads the host's data (users, projects, fields, issues with
// their history, ...) from one JSON file into the store. The format is documented in the README.
package jetbrains.youtrack.stub

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.XdPermissionGrant
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdAgileColumn
import jetbrains.youtrack.agile.persistence.XdAgileColumnFieldValue
import jetbrains.youtrack.agile.persistence.XdColumnSettings
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.api.ring.RingDataStore
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.toMidnightInUTC
import jetbrains.youtrack.timetracking.workTimeSettings
import org.joda.time.DateTime
import java.io.File

@Suppress("UNCHECKED_CAST")
class HostData(json: String) {
    private val data = ObjectMapper().readValue(json, Map::class.java) as Map<String, Any?>
    private val users = HashMap<String, XdUser>()
    private val groups = HashMap<String, XdUserGroup>()
    private val projects = HashMap<String, XdProject>()
    private val bundles = HashMap<String, XdFieldBundle<*>>()
    private val fields = HashMap<String, XdCustomFieldPrototype>()
    private val issues = HashMap<String, XdIssue>()

    /**
     * Each lookup first checks the entities made by this load, then scans all stored ones; `first`
     * throws NoSuchElementException when neither has the key.
     */
    private fun findUser(login: String) = users[login] ?: XdUser.all().asSequence().first { it.login == login }
    private fun findGroup(name: String) = groups[name] ?: XdUserGroup.all().asSequence().first { it.name == name }
    private fun findProject(key: String) = projects[key] ?: XdProject.all().asSequence().first { it.shortName == key }
    private fun findField(name: String) = fields[name] ?: XdCustomFieldPrototype.all().asSequence().first { it.name == name }
    private fun findIssue(id: String) = issues[id] ?: XdIssue.all().asSequence().first { it.idReadable == id }

    private fun list(key: String, from: Map<String, Any?> = data) = (from[key] as List<Map<String, Any?>>?).orEmpty()
    private fun strings(key: String, from: Map<String, Any?>) = (from[key] as List<String>?).orEmpty()

    private val now = System.currentTimeMillis()

    /** A time: epoch millis, an ISO date or date-time, or days (`-3d`, `+2d`) or hours (`-5h`) before or after the load. */
    private fun time(value: Any?): Long? = when {
        value == null -> null
        value is Number -> value.toLong()
        // Relative times count from `now`, which is taken once per HostData, so every relative
        // time in one file shares a base: "-3d" gives now - 3 × 86,400,000 ms and "+2h" gives now
        // + 7,200,000 ms.
        Regex("[-+]\\d+[dh]").matches(value.toString()) -> value.toString().let {
            now + it.dropLast(1).toLong() * (if (it.endsWith("d")) 86_400_000L else 3_600_000L)
        }
        else -> DateTime.parse(value.toString()).millis
    }

    fun load() = transactional {
        list("groups").forEach { g ->
            groups[g["name"] as String] = XdUserGroup.new { name = g["name"] as String; allUsersGroup = g["allUsers"] == true }
        }
        list("users").forEach { u ->
            users[u["login"] as String] = XdUser.new {
                login = u["login"] as String
                fullName = u["fullName"] as String?
                timeZoneId = u["timeZone"] as String?
                admin = u["admin"] == true
                anonymized = u["anonymized"] == true
                strings("groups", u).forEach { groups.add(findGroup(it)) }
                entity.setProperty(RingDataStore.RING_ID, u["ringId"] as String? ?: "ring-" + login)
            }
        }
        list("projects").forEach { p ->
            projects[p["key"] as String] = XdProject.new {
                shortName = p["key"] as String
                name = p["name"] as String? ?: shortName
                template = p["template"] == true
                archived = p["archived"] == true
            }
        }
        list("permissions").forEach { p ->
            XdPermissionGrant.new {
                permission = p["permission"] as String
                project = (p["project"] as String?)?.let { findProject(it) }
                user = (p["user"] as String?)?.let { findUser(it) }
                group = (p["group"] as String?)?.let { findGroup(it) }
            }
        }
        // A bundle gets XdState values when any field whose type starts with "state" names it;
        // values of other bundles are plain XdField.
        val stateBundles = list("fields").filter { (it["type"] as String).startsWith("state") }.map { it["bundle"] }.toSet()
        list("bundles").forEach { b ->
            val bundle = XdFieldBundle.new { name = b["name"] as String }
            list("values", b).forEachIndexed { i, v ->
                val value = if (b["name"] in stateBundles) XdState.new { resolved = v["resolved"] == true } else XdField.new { }
                value.name = v["name"] as String
                value.ordinal = i
                value.colorIndex = (v["color"] as Number?)?.toInt()
                bundle.values.add(value)
            }
            bundles[bundle.name] = bundle
        }
        list("fields").forEach { f ->
            val prototype = XdCustomFieldPrototype.new { name = f["name"] as String; typeName = f["type"] as String }
            fields[prototype.name] = prototype
            strings("projects", f).forEach { key ->
                val bundle = (f["bundle"] as String?)?.let { n -> bundles[n] ?: XdFieldBundle.all().asSequence().first { it.name == n } }
                if (bundle != null) XdBundleProjectCustomField.new { project = findProject(key); this.prototype = prototype; this.bundle = bundle }
                else XdProjectCustomField.new { project = findProject(key); this.prototype = prototype }
            }
        }
        list("linkTypes").forEach { l ->
            XdIssueLinkPrototype.new {
                name = l["name"] as String
                directed = l["directed"] == true
                sourceToTarget = l["outward"] as String?
                targetToSource = l["inward"] as String?
            }
        }
        // Issues are all created before the second pass sets parents and links, so a parent or
        // link target may appear later in the list.
        list("issues").forEach { loadIssue(it) }
        list("issues").forEach { i ->
            val issue = findIssue(i["id"] as String)
            (i["parent"] as String?)?.let { issue.parent = findIssue(it) }
            (i["links"] as Map<String, List<String>>?).orEmpty().forEach { (link, targets) ->
                targets.forEach { XdIssueLinkPrototype.find(link)!!.link(issue, findIssue(it)) }
            }
        }
        loadTimeTracking()
        loadBoards()
        list("savedSearches").forEach { q ->
            XdSavedQuery.new { name = q["name"] as String; query = q["query"] as String?; owner = (q["owner"] as String?)?.let { findUser(it) } }
        }
        list("projectPins").forEach { p -> XdProjectPin.new { user = findUser(p["user"] as String); project = findProject(p["project"] as String); pinned = true } }
    }

    private fun loadTimeTracking() {
        (data["workTime"] as Map<String, Any?>?)?.let { w ->
            (w["minutesADay"] as Number?)?.let { workTimeSettings.minutesADay = it.toInt() }
            // ISO days of the week (1 = Monday ... 7 = Sunday) to the mask with bit 0 for Sunday
            (w["workDays"] as List<Number>?)?.let { days -> workTimeSettings._worksDaysOfWeek = days.fold(0) { mask, d -> mask or (1 shl (d.toInt() % 7)) } }
        }
        list("timeTracking").forEach { t ->
            getTimeTrackingSettings(findProject(t["project"] as String)).apply {
                enabled = true
                estimate = (t["estimate"] as String?)?.let { findField(it) }
                spentTime = (t["spentTime"] as String?)?.let { findField(it) }
            }
        }
        list("workItemTypes").forEach { t -> XdWorkItemType.new { name = t["name"] as String } }
        list("workItemAttributes").forEach { a ->
            val attribute = XdWorkItemAttributePrototype.new { name = a["name"] as String }
            strings("values", a).forEach { v -> attribute.values.add(XdWorkItemAttributeValue.new { name = v; prototype = attribute }) }
        }
        list("workItems").forEach { w ->
            XdIssueWorkItem.new {
                issue = findIssue(w["issue"] as String)
                author = findUser(w["author"] as String)
                date = time(w["date"])!!.toMidnightInUTC()
                duration = (w["minutes"] as Number).toInt()
                text = w["text"] as String?
                type = (w["type"] as String?)?.let { t -> XdWorkItemType.all().asSequence().first { it.name == t } }
                (w["attributes"] as Map<String, String>?).orEmpty().forEach { (name, value) ->
                    attributeValues.add(XdWorkItemAttributeValue.all().asSequence().first { it.name == value && it.prototype.name == name })
                }
            }
        }
    }

    private fun loadBoards() = list("boards").forEach { b ->
        val agile = XdAgile.new {
            name = b["name"] as String
            owner = findUser(b["owner"] as String)
            strings("projects", b).forEach { projects.add(findProject(it)) }
            // A missing "explicitSprints" is not `false`, so it makes explicit sprints.
            isExplicit = b["explicitSprints"] != false
            timePrototype = (b["estimation"] as String?)?.let { findField(it) }
            originalEstimation = (b["originalEstimation"] as String?)?.let { findField(it) }
        }
        (b["columnField"] as String?)?.let { name ->
            val settings = XdColumnSettings.new { this.agile = agile; field = findField(name) }
            (b["columns"] as List<List<String>>).forEachIndexed { i, values ->
                val column = XdAgileColumn.new { columnSettings = settings; ordinal = i }
                // The column value must name exactly one value across the column field's bundles;
                // `single` throws on none or several.
                values.forEach { v -> XdAgileColumnFieldValue.new { this.column = column; presentation = v }.fields.add(values(findField(name), v).single() as XdField) }
            }
        }
        list("sprints", b).forEach { s ->
            XdSprint.new {
                this.agile = agile
                name = s["name"] as String
                start = time(s["start"])
                finish = time(s["finish"])
                strings("issues", s).forEach { issues.add(findIssue(it)) }
            }
        }
    }

    private fun loadIssue(i: Map<String, Any?>) {
        val id = i["id"] as String
        val issue = XdIssue.new {
            // An id such as "DEMO-12" gives project key "DEMO" and number 12.
            project = findProject(id.substringBefore('-'))
            numberInProject = id.substringAfter('-').toLong()
            summary = i["summary"] as String?
            reporter = (i["reporter"] as String?)?.let { findUser(it) }
            created = time(i["created"])!!
            updated = time(i["updated"]) ?: created
            resolved = time(i["resolved"])
            votes = (i["votes"] as Number?)?.toInt() ?: 0
        }
        issues[id] = issue
        (i["fields"] as Map<String, Any?>?).orEmpty().forEach { (name, value) -> setValue(issue, findField(name), value) }
        // Every issue gets an ADD event at its creation time by its reporter, before the events of
        // its history.
        event(issue, issue.created, issue.reporter) { type = XdEventType.ADD }
        list("history", i).forEach { change ->
            val author = (change["author"] as String?)?.let { findUser(it) }
            val at = time(change["at"])!!
            val name = change["field"] as String
            if (name == "resolved") event(issue, at, author) {
                type = XdEventType.MODIFY_PROPERTY
                memberName = "resolved"
                oldPropertyValue = time(change["from"])
                newPropertyValue = time(change["to"])
            } else {
                val prototype = findField(name)
                if (prototype.type is SimpleCustomFieldType<*>) event(issue, at, author) {
                    type = XdEventType.MODIFY_PROPERTY
                    memberName = prototype.id
                    oldPropertyValue = valueOf(prototype, change["from"]) as Comparable<*>?
                    newPropertyValue = valueOf(prototype, change["to"]) as Comparable<*>?
                } else event(issue, at, author) {
                    type = XdEventType.MODIFY_LINK
                    memberName = prototype.id
                    values(prototype, change["from"]).forEach { removeLink(it) }
                    values(prototype, change["to"]).forEach { addLink(it) }
                }
            }
        }
    }

    private fun event(issue: XdIssue, at: Long, author: XdUser?, init: XdRealEvent.() -> Unit) = XdRealEvent.new {
        this.issue = issue
        timestamp = at
        this.author = author
        init()
    }

    /** A simple field's stored value: minutes for a period, millis for a date. */
    private fun valueOf(prototype: XdCustomFieldPrototype, value: Any?): Any? = when {
        value == null -> null
        prototype.typeName == "date" -> time(value)
        prototype.typeName == "float" -> (value as Number).toDouble()
        prototype.typeName == "integer" || prototype.typeName == "period" -> (value as Number).toInt()
        else -> value.toString()
    }

    /** A bundle or user field's values: by name in the field's bundle, or by login. */
    private fun values(prototype: XdCustomFieldPrototype, value: Any?): List<XdEntity> {
        val names = when (value) {
            null -> emptyList()
            is List<*> -> value.map { it.toString() }
            else -> listOf(value.toString())
        }
        // Fields whose type starts with "user" resolve names as logins; others take the first
        // value with that name in the bundles of the prototype's project fields.
        return names.map { name ->
            if (prototype.typeName.startsWith("user")) findUser(name)
            else prototype.instances.asSequence().filterIsInstance<XdBundleProjectCustomField>()
                    .flatMap { it.bundle.values.asSequence() }.first { it.name == name }
        }
    }

    private fun setValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?) {
        if (prototype.type is SimpleCustomFieldType<*>) {
            valueOf(prototype, value)?.let { issue.entity.setProperty(prototype.valueName, it as Comparable<*>) }
        } else {
            values(prototype, value).forEach { issue.entity.addLink(prototype.valueName, it.entity) }
        }
    }

    companion object {
        fun loadFile(path: String) = HostData(File(path).readText()).load()
    }
}
