/*
 * Checks the Gantt chart report end to end. A companion object loads extra custom fields and a
 * saved search once for the class. `gantt` posts a report as john and polls until its calculation
 * ends. `data` fetches the computed tasks keyed by readable issue id, and `spans` and `days` turn
 * their timestamps into day offsets from the origin `from`. The last two tests build reports
 * directly in the store with `stored`, then change or replace fields and check how the registered
 * `CustomFieldChangeHandler` beans and the store's listener rewrite those reports' field settings.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.reports.impl.gantt.XdGanttReport
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.stub.HostData
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.GZIPOutputStream

/** The Gantt chart report (`$type: GanttReport`) through REST on the sample's DEMO issues. */
class GanttReportTest {
    /**
     * Holds state shared by every test: the timeline origin, the extra fields and saved search,
     * and lookup helpers that turn names into REST `{"id": ...}` references.
     */
    private companion object {
        /** A Monday: the timeline's origin, so that the first week's work days are calendar days. */
        val from = DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC).millis

        /**
         * Runs once, when the test class is initialized, so every test already sees the Gantt
         * fields and the "Gantt order" saved search.
         */
        init {
            // The value is discarded; the access only makes sure `Host` is initialized before
            // `HostData` loads into it.
            Host.port
            // fields and a saved search of these tests only; fields replaced in the template project, which has no issues
            HostData("""{
              "fields": [
                {"name": "Gantt lead", "type": "user[1]"},
                {"name": "Gantt reviewer", "type": "user[1]"},
                {"name": "Gantt size", "type": "period", "projects": ["TPL"]},
                {"name": "Gantt spent", "type": "period", "projects": ["TPL"]},
                {"name": "Gantt points", "type": "integer", "projects": ["TPL"]}
              ],
              "savedSearches": [{"name": "Gantt order", "query": "project: DEMO", "owner": "john"}]
            }""").load()
        }

        /**
         * Must be called inside a transaction; it takes the first prototype whose name matches.
         */
        fun field(name: String) = XdCustomFieldPrototype.filter { it.name eq name }.first()
        /**
         * Scans every issue and compares readable ids; Kotlin's `Sequence.first` throws
         * `NoSuchElementException` when none matches. The caller must hold a transaction.
         */
        fun issue(id: String) = XdIssue.all().asSequence().first { it.idReadable == id }
        /**
         * Each reference helper opens its own transaction only to read the entity's id, so it can
         * be used while building a request body.
         */
        fun fieldRef(name: String) = mapOf("id" to transactional { field(name).xdId })
        /**
         * The `!!` makes a missing link type fail at once with a `NullPointerException`.
         */
        fun linkRef(name: String) = mapOf("id" to transactional { XdIssueLinkPrototype.find(name)!!.xdId })
        fun projectRef(key: String) = mapOf("id" to transactional { XdProject.filter { it.shortName eq key }.first().xdId })
    }

    /**
     * Converts an epoch-millisecond value into fractional 24-hour days after `from`: `from` plus 6
     * hours gives 0.25. A null or non-numeric value fails the cast.
     */
    private fun days(time: Any?) = ((time as Number).toLong() - from) / 86_400_000.0

    /** Creates a Gantt report of john's and waits for its calculation. */
    private fun gantt(name: String, vararg settings: Pair<String, Any?>): String {
        // The defaults (DEMO project, Estimation field, origin `from`) come first, and `+
        // settings` replaces any key the caller repeats. Only `tasks(start)` is requested, so
        // `data` shows whether results exist yet.
        val created = Host.post("/api/reports?fields=id,data(tasks(start))", mapOf("\$type" to "GanttReport", "name" to name, "projects" to listOf(projectRef("DEMO")),
                "estimationField" to fieldRef("Estimation"), "from" to from) + settings, "john")
        // The reply body becomes the failure message, so a rejected setting shows the host's
        // explanation.
        assertEquals(200, created.status, created.body)
        assertNull(created.json["data"])   // still calculating: no data yet
        val id = created.json["id"] as String
        // Polls the report's status as john until `calculationInProgress` is false; the label
        // names the report in a timeout message.
        val status = Host.await("calculation of $name", { Host.get("/api/reports/$id?fields=status(calculationInProgress,errorMessage)", "john").json["status"] as Map<*, *> }) {
            it["calculationInProgress"] == false
        }
        // A finished calculation must carry no error message; the report name is the assertion
        // message.
        assertNull(status["errorMessage"], name)
        return id
    }

    /** The report's data: its fields and its tasks by issue id. */
    @Suppress("UNCHECKED_CAST")
    private fun data(id: String): Pair<Map<String, Any?>, Map<String, Map<String, Any?>>> {
        // Names every task property the tests read. The assertions rely only on these properties
        // being in the reply.
        val data = Host.get("/api/reports/$id?fields=data(reportStartDate,reportDurationMinutes,reportActualDurationMinutes,tasks(" +
                "issue(idReadable),assignee(login),start,estimationEnd,resolutionEnd,spentTimeEnd,idealStart,startDate,estimationMinutes," +
                "spentTimeMinutes,remainingEffortMinutes,dependencies(source(issue(idReadable)),target(issue(idReadable)))," +
                "aggregations(source(issue(idReadable)),target(issue(idReadable)))))", "john").json["data"] as Map<String, Any?>
        // Keys tasks by readable issue id. If two tasks had the same id, `associateBy` would keep
        // the last one.
        val tasks = (data["tasks"] as List<Map<String, Any?>>).associateBy { (it["issue"] as Map<*, *>)["idReadable"] as String }
        return data to tasks
    }

    /** Each task's [start, end] in work days from the origin. */
    private fun spans(tasks: Map<String, Map<String, Any?>>) = tasks.mapValues { (_, t) -> days(t["start"]) to days(t["resolutionEnd"]) }

    /**
     * Returns `(source id, target id)` pairs for the task's `dependencies` or `aggregations` list;
     * the key must be present in the task.
     */
    private fun links(task: Map<String, Any?>, kind: String) = (task[kind] as List<*>).map { it as Map<*, *> }
            .map { ((it["source"] as Map<*, *>)["issue"] as Map<*, *>)["idReadable"] to ((it["target"] as Map<*, *>)["issue"] as Map<*, *>)["idReadable"] }

    @Test
    fun `with infinite capacity each task starts when its blockers end and parents sum up their subtasks`() {
        // Depth 2 brings in DEMO-3 under DEMO-2, and the spent time field gives DEMO-1 its
        // spent-time end.
        val id = gantt("Gantt infinite", "maxIssueTreeDepth" to 2, "spentTimeField" to fieldRef("Spent time"))
        val (data, tasks) = data(id)
        assertEquals(from, (data["reportStartDate"] as Number).toLong())
        // DEMO-4 (2 h) is required for DEMO-1 (resolved: 1 d estimated, 1.25 d spent); DEMO-3 (4 h) is DEMO-2's subtask; DEMO-5 took 45 min
        assertEquals(mapOf("DEMO-1" to (0.25 to 1.5), "DEMO-2" to (0.0 to 0.5), "DEMO-3" to (0.0 to 0.5), "DEMO-4" to (0.0 to 0.25),
                "DEMO-5" to (0.0 to 0.09375)), spans(tasks))
        // DEMO-1 starts at 0.25, when DEMO-4 ends. Its 480-minute estimate is one day, so the
        // estimation ends at 0.25 + 1 = 1.25. Its 600 minutes spent take 1.25 days, ending at 1.5.
        val demo1 = tasks.getValue("DEMO-1")
        assertEquals(1.25, days(demo1["estimationEnd"]))
        assertEquals(1.5, days(demo1["spentTimeEnd"]))
        assertEquals(480 to 600, demo1["estimationMinutes"] to demo1["spentTimeMinutes"])
        // Here a day counts 480 minutes: the estimated duration is 1.25 × 480 = 600 minutes and
        // the actual duration is 1.5 × 480 = 720.
        assertEquals((1.25 * 480).toInt(), data["reportDurationMinutes"])
        assertEquals(1.5 * 480, (data["reportActualDurationMinutes"] as Number).toDouble())
        // The dependency runs from the blocker DEMO-4 to DEMO-1.
        assertEquals(listOf("DEMO-4" to "DEMO-1"), links(tasks.getValue("DEMO-4"), "dependencies"))
        val demo2 = tasks.getValue("DEMO-2")
        // DEMO-2 aggregates DEMO-3, and its 240-minute estimate and remaining effort equal
        // DEMO-3's 4 hours.
        assertEquals(listOf("DEMO-2" to "DEMO-3"), links(demo2, "aggregations"))
        assertEquals(240, demo2["estimationMinutes"])
        assertEquals(240, demo2["remainingEffortMinutes"])
    }

    @Test
    fun `a limited work in progress runs tasks by field, by custom order, or by the longest chain`() {
        // Lists issue ids by ascending start.
        fun order(id: String) = spans(data(id).second).entries.sortedBy { it.value.first }.map { it.key }
        // A capacity of one task at a time. When `sort` is null the `sortProperty` key is still
        // sent, with a null value.
        fun maxWip(sort: Map<String, Any?>?) = "capacityConfig" to mapOf("\$type" to "MaxWorkInProgressCapacityConfig", "maxWorkInProgress" to 1, "sortProperty" to sort)

        // one at a time, Critical first; then Minor first; DEMO-1 always waits for DEMO-4
        val byPriority = gantt("Gantt by priority", maxWip(mapOf("\$type" to "FieldGanttSortProperty", "field" to mapOf("name" to "Priority"), "desc" to false)))
        // The spans of this report are kept to check both the order and the total length below.
        val spans = spans(data(byPriority).second)
        assertEquals(listOf("DEMO-4", "DEMO-1", "DEMO-2", "DEMO-5"), spans.entries.sortedBy { it.value.first }.map { it.key })
        // With one task at a time and no gaps, the latest end equals the sum of the estimates in
        // days: 0.25 + 1 + 2 + 0.0625 = 3.3125.
        assertEquals(0.25 + 1 + 2 + 0.0625, spans.values.maxOf { it.second })   // no spent time field: estimations only
        // The same sort with `desc` set to true reverses the order.
        assertEquals(listOf("DEMO-5", "DEMO-2", "DEMO-4", "DEMO-1"),
                order(gantt("Gantt by priority desc", maxWip(mapOf("\$type" to "FieldGanttSortProperty", "field" to mapOf("name" to "Priority"), "desc" to true)))))

        // the saved search's own order of its issues
        val customOrder = listOf("DEMO-2", "DEMO-5", "DEMO-4", "DEMO-1")
        // Writes the saved search's custom order in the form this test uses: a gzip stream of
        // longs, each one issue's local entity id, in the wanted order.
        transactional {
            // `use` closes the `DataOutputStream` and, with it, the gzip stream, so the gzip
            // trailer is written before `toByteArray` reads the buffer.
            val bytes = ByteArrayOutputStream().also { out ->
                DataOutputStream(GZIPOutputStream(out)).use { data -> customOrder.forEach { data.writeLong(issue(it).entityId.localId) } }
            }.toByteArray()
            // The bytes are assigned as an input stream.
            XdSavedQuery.filter { it.name eq "Gantt order" }.first().customOrder = bytes.inputStream()
        }
        // The query limits the report to the saved search, and `CustomOrderGanttSortProperty`
        // makes the report follow the stored order.
        assertEquals(customOrder, order(gantt("Gantt custom order", "query" to "saved search: {Gantt order}", maxWip(mapOf("\$type" to "CustomOrderGanttSortProperty")))))

        // no sort: DEMO-4 (2 h, but DEMO-1 waits for it) goes before the longer DEMO-3
        assertEquals(listOf("DEMO-4", "DEMO-1", "DEMO-3", "DEMO-5"),
                order(gantt("Gantt time optimizing", "maxIssueTreeDepth" to 2, maxWip(null))).filter { it != "DEMO-2" })
    }

    @Test
    fun `with an assignee field each assignee works on one task at a time, not before its start date`() {
        // dependencies along subtask links: none among the top-level DEMO issues, so only the capacity orders them
        val noDependencies = arrayOf("dependencyLink" to linkRef("Subtask"), "dependencyLinkOutward" to true)
        // With the subtask link as the only dependency, every top-level task starts at day 0 when
        // capacity is unlimited.
        assertEquals(setOf(0.0), spans(data(gantt("Gantt unlimited", *noDependencies)).second).values.map { it.first }.toSet())

        // Adds a start date field and an assignee field, so that tasks are serialized per
        // assignee.
        val (_, tasks) = data(gantt("Gantt by assignee", *noDependencies, "startDateField" to fieldRef("Start date"),
                "capacityConfig" to mapOf("\$type" to "InfiniteCapacityConfig", "assigneeField" to fieldRef("Assignee"))))
        val spans = spans(tasks)
        // john's DEMO-1 (1 d) and DEMO-4 (2 h) one after the other
        val johns = listOf("DEMO-1", "DEMO-4").map { spans.getValue(it) }.sortedBy { it.first }
        // John's two tasks run back to back from 0. Whichever comes first, the second ends at 1 +
        // 0.25 = 1.25 days.
        assertEquals(0.0, johns[0].first)
        assertEquals(johns[0].second, johns[1].first)
        assertEquals(1.25, johns[1].second)
        assertEquals(0.0, spans.getValue("DEMO-5").first)
        // jane's DEMO-2 waits for its start date
        val demo2 = tasks.getValue("DEMO-2")
        // DEMO-2 starts exactly on its start date, which lies after john's tasks end.
        assertEquals(demo2["startDate"], demo2["start"])
        assertTrue(days(demo2["start"]) > 1.25)
        assertEquals("jane", (demo2["assignee"] as Map<*, *>)["login"])
    }

    @Test
    fun `the validation answers with an error`() {
        // Builds a valid base body and appends the setting under test, which overrides the base
        // key if it repeats.
        fun create(vararg settings: Pair<String, Any?>) = Host.post("/api/reports?fields=id", mapOf("\$type" to "GanttReport", "name" to "Gantt invalid",
                "projects" to listOf(projectRef("DEMO")), "estimationField" to fieldRef("Estimation")) + settings, "john")
        // Expects 400 and the message as a substring of `error_description`.
        fun assertFails(message: String, reply: Host.Reply) {
            assertEquals(400, reply.status, reply.body)
            assertTrue(message in reply.json["error_description"] as String, reply.body)
        }
        // Adding SUP to DEMO triggers the estimation-field-per-project check.
        assertFails("Estimation field should be present for all projects", create("projects" to listOf(projectRef("DEMO"), projectRef("SUP"))))
        // A depth of 0 and a work-in-progress limit of 0 are both rejected; the expected texts are
        // matched exactly as the host writes them.
        assertFails("Issue tree depth can t be negative", create("maxIssueTreeDepth" to 0))
        assertFails("Max work in progress can t be less then zero",
                create("capacityConfig" to mapOf("\$type" to "MaxWorkInProgressCapacityConfig", "maxWorkInProgress" to 0)))
    }

    /** A report made in the store, as another client would have made it. */
    private fun stored(name: String, estimation: String, spent: String? = null, assignee: String? = null, vararg projects: String) = transactional {
        // Creates the report in its own transaction and returns the entity, which later
        // transactions read again.
        XdGanttReport.new {
            this.name = name
            owner = XdUser.filter { it.login eq "john" }.first()
            estimationField = field(estimation)
            // The spent time and assignee settings stay null unless a field name is given.
            spentTimeField = spent?.let { field(it) }
            projects.forEach { key -> this.projects.add(XdProject.filter { it.shortName eq key }.first()) }
            capacityConfig.assigneeField = assignee?.let { field(it) }
        }
    }

    /**
     * Two reports, so that the store's listener and the handlers called directly are each checked
     * on a separate report.
     */
    @Test
    fun `a field turned into a multi-value field leaves the reports' assignee settings`() {
        val byLead = stored("Gantt by lead", "Estimation", assignee = "Gantt lead")
        val byReviewer = stored("Gantt by reviewer", "Estimation", assignee = "Gantt reviewer")
        // the store's listener: a multi-user field
        transactional { field("Gantt lead").typeName = "user[*]" }
        // Re-reads the setting in a new transaction on each poll until the listener has cleared
        // it.
        Host.await("assignee field of the report", { transactional { byLead.capacityConfig.assigneeField } }) { it == null }
        // the handlers the host calls: any multi-value type
        transactional {
            val reviewer = field("Gantt reviewer")
            // The old type must be read before `typeName` changes, because the handlers receive it
            // as the previous type.
            val oldType = reviewer.type
            reviewer.typeName = "enum[*]"
            // Calls `handleChangeFieldType` on every handler bean in the application context.
            ServiceLocator.applicationContext!!.getBeansOfType(CustomFieldChangeHandler::class.java).values.forEach { it.handleChangeFieldType(reviewer, oldType) }
        }
        assertNull(transactional { byReviewer.capacityConfig.assigneeField })
    }

    @Test
    fun `a field replaced in projects is replaced in the reports within them`() {
        // One report lies only in TPL; the other also covers DEMO, where the fields are not
        // replaced.
        val within = stored("Gantt within", "Gantt size", spent = "Gantt spent", projects = arrayOf("TPL"))
        val beyond = stored("Gantt beyond", "Gantt size", spent = "Gantt spent", projects = arrayOf("TPL", "DEMO"))
        transactional {
            val handlers = ServiceLocator.applicationContext!!.getBeansOfType(CustomFieldChangeHandler::class.java).values
            // Tells each handler that "Gantt size" was replaced by "Gantt points" in TPL alone.
            handlers.forEach { it.afterReplaceProjectFields(field("Gantt size"), field("Gantt points"), listOf(XdProject.filter { it.shortName eq "TPL" }.first())) }
        }
        transactional {
            // Only the report confined to TPL takes the new estimation field, while the report
            // that also covers DEMO keeps both of its fields.
            assertEquals("Gantt points", within.estimationField.name)
            assertNull(within.spentTimeField)   // a period spent time does not go with an integer estimation
            assertEquals("Gantt size" to "Gantt spent", beyond.estimationField.name to beyond.spentTimeField?.name)
        }
    }
}
