/*
 * Checks history reports (average age, resolution time, fix, resolve and verify rates) and agile
 * reports (burndowns, cumulative flow, board report settings) against values computed
 * independently from `stubs/data/sample.json`. In that file, times are relative ages such as
 * "-5d", which `ago` turns into whole days before today's UTC midnight. Each report is created
 * over REST and polled until its calculation ends; its groups are then mapped back to days ago
 * with `days()`. `lifetimes` replays every DEMO issue's history to give the expected per-day
 * counts for the lifetime reports. The agile tests also use the sample boards and sprints, the
 * board settings endpoint, the agile reports plugin and store changes that put reports back into
 * calculation.
 */
package jetbrains.youtrack.reports

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdAgileColumn
import jetbrains.youtrack.agile.persistence.XdAgileColumnFieldValue
import jetbrains.youtrack.agile.persistence.XdColumnSettings
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.builder.AgileBoardBuilderExtension
import jetbrains.youtrack.agile.sprint.Sprint
import jetbrains.youtrack.api.reports.agile.AgileReportsRestPlugin
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.agile.XdAgileReportSettings
import jetbrains.youtrack.reports.impl.agile.XdBurndownYAxis
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.burndown.gap.SprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.cumulative.gap.SprintBasedCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.reportSettings
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** History reports (average age, resolution time, rates) and agile reports (burndown, cumulative flow, board settings) on the sample data. */
class HistoryAgileReportsTest {
    /**
     * The value is discarded; the access only initializes `Host` before any test runs.
     */
    init { Host.port } // the host's store holds the sample data

    /**
     * A relative path, so the tests must run from the directory that holds `stubs`.
     */
    private val sample: JsonNode = ObjectMapper().readTree(File("stubs/data/sample.json"))
    /**
     * One day in milliseconds.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * The reference point for every relative day: today's midnight in UTC, taken when the test
     * instance is created.
     */
    private val midnight = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay().millis

    /**
     * The DEMO issues of the sample; SUP issues are read separately where needed.
     */
    private fun demo() = sample["issues"].filter { it["id"].asText().startsWith("DEMO-") }
    /**
     * Turns an age like "-12d" into 12. A null node fails the `!!`, and any other format throws
     * `NumberFormatException`.
     */
    private fun ago(at: JsonNode?) = at!!.asText().removePrefix("-").removeSuffix("d").toInt()
    /**
     * Returns the history entries for one field, in file order, or an empty list when the issue
     * has no history.
     */
    private fun changes(issue: JsonNode, field: String) = issue["history"]?.filter { it["field"].asText() == field }.orEmpty()
    /**
     * A missing field counts as 0 points.
     */
    private fun points(issue: JsonNode, field: String) = issue["fields"][field]?.asInt() ?: 0
    /**
     * An issue counts as unresolved when its JSON has no `resolved` entry.
     */
    private fun unresolved(issue: JsonNode) = issue["resolved"] == null
    /** The value of the issue's [field] [days] ago: the `from` of the earliest later change, or the current value. */
    private fun valueAt(issue: JsonNode, field: String, days: Int) =
            changes(issue, field).filter { ago(it["at"]) < days }.maxByOrNull { ago(it["at"]) }?.get("from")?.asText() ?: issue["fields"][field].asText()

    /**
     * Both lookups scan all entities and take the first match, by name or by presentation, in
     * their own transaction.
     */
    private fun prototypeId(name: String) = transactional { XdCustomFieldPrototype.all().asSequence().first { it.name == name }.xdId }
    private fun elementId(name: String) = transactional { XdField.all().asSequence().first { it.presentation == name }.xdId }
    /**
     * These three need the caller's transaction.
     */
    private fun issue(id: String) = XdIssue.all().asSequence().first { it.idReadable == id }
    private fun user(login: String) = XdUser.filter { it.login eq login }.first()
    private fun demoProject() = XdProject.filter { it.shortName eq "DEMO" }.first()
    /** The sample board, with the report settings that the host gives a board at its creation (the data file loads before the listeners). */
    private fun board() = XdAgile.filter { it.name eq "Demo board" }.first().also { if (it.getSafe(XdAgile::reportSettings) == null) it.reportSettings = XdAgileReportSettings.new() }
    /**
     * A fixed range from `fromDaysAgo` midnights back to `toDaysAhead` midnights ahead; `range(35,
     * 1)` spans 36 days.
     */
    private fun range(fromDaysAgo: Int, toDaysAhead: Int) = mapOf("\$type" to "FixedTimeRange", "from" to midnight - fromDaysAgo * day, "to" to midnight + toDaysAhead * day)

    /**
     * Posts as the host's default user and returns the new report's id.
     */
    private fun create(body: Map<String, Any?>): String {
        val reply = Host.post("/api/reports?fields=id", body)
        assertEquals(200, reply.status, reply.body)
        return reply.json["id"] as String
    }

    @Suppress("UNCHECKED_CAST")
    private fun data(id: String, fields: String): Map<String, Any?> {
        // Requests status and the caller's data fields together, polling until the calculation is
        // no longer in progress.
        val report = Host.await("report $id", { Host.get("/api/reports/$id?fields=status(calculationInProgress,errorMessage),data($fields)").json }) {
            (it["status"] as Map<*, *>)["calculationInProgress"] == false
        }
        // A finished report must carry no error message.
        assertEquals(null, (report["status"] as Map<*, *>)["errorMessage"])
        return report["data"] as Map<String, Any?>
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.maps(key: String) = this[key] as List<Map<String, Any?>>
    /**
     * Counts whole days from the group's timestamp to today's midnight; Long division truncates,
     * so a timestamp 3 days and 2 hours ago gives 3.
     */
    private fun Map<String, Any?>.days() = (midnight - (this["timestamp"] as Number).toLong()) / day
    /**
     * Reads the `value` of each point in a series as a double.
     */
    private fun values(data: Map<String, Any?>, key: String) = data.maps(key).map { (it["value"] as Number).toDouble() }
    /**
     * Returns the nonzero differences between neighbours: [5, 5, 3, 4] gives [-2, 1].
     */
    private fun steps(values: List<Double>) = values.zipWithNext { a, b -> b - a }.filter { it != 0.0 }

    /** Per day (days ago) the issues that left the watched state that day, and those in it that did not leave. */
    private fun lifetimes(inside: (JsonNode, JsonNode?) -> Boolean, field: String): Pair<Map<Long, Int>, Map<Long, Int>> {
        // `died` counts, per day ago, the issues leaving the watched state; `alive` counts, per
        // day, the issues inside it on that day.
        val died = mutableMapOf<Long, Int>()
        val alive = mutableMapOf<Long, Int>()
        for (issue in demo()) {
            // Null while the issue is outside the watched state; otherwise the age in days at
            // which it entered.
            var since: Int? = null
            // The issue's state at creation comes first, followed by each change in file order.
            // `inside` receives a null change for the creation step.
            val steps = listOf(ago(issue["created"]) to inside(issue, null)) + changes(issue, field).map { ago(it["at"]) to inside(issue, it) }
            // Adds one to every day from `to` up to `from` inclusive; both are ages, so `from` is
            // the larger.
            fun live(from: Int, to: Int) = (to..from).forEach { d -> alive.merge(d.toLong(), 1, Int::plus) }
            for ((at, isIn) in steps) {
                if (isIn && since == null) since = at
                // An issue that entered 10 days ago and left 4 days ago counts as alive on days 5
                // to 10 and died on day 4; the day it leaves is not counted as alive.
                if (!isIn && since != null) { live(since, at + 1); died.merge(at.toLong(), 1, Int::plus); since = null }
            }
            // An issue still inside at the end counts as alive through today (day 0).
            since?.let { live(it, 0) }
        }
        return died to alive
    }

    private fun assertLifetimes(data: Map<String, Any?>, expected: Pair<Map<Long, Int>, Map<Long, Int>>) {
        val groups = data.maps("groups")
        // Compares only groups with a nonzero count, because the expected maps hold only days with
        // events.
        assertEquals(expected.first, groups.filter { (it["positive"] as Int) > 0 }.associate { it.days() to it["positive"] })
        assertEquals(expected.second, groups.filter { (it["negative"] as Int) > 0 }.associate { it.days() to it["negative"] })
    }

    @Test
    fun `resolution time gives per day the lifetimes of unresolved issues, the resolved and the open ones, within the window`() {
        // A 12-day window over 35 days back and one ahead.
        val id = create(mapOf("\$type" to "ResolutionTimeReport", "name" to "agile8 resolution", "query" to "project: DEMO", "range" to range(35, 1), "windowSize" to 12))
        val data = data(id, "groups(timestamp,max,avg,min,mmx,mvg,positive,negative)")
        // An issue is inside when it is created or when a change clears `resolved`; resolutions
        // are the exits.
        assertLifetimes(data, lifetimes({ _, change -> change == null || change["to"] == null }, "resolved"))
        // on the day DEMO-1 was resolved it was the oldest; DEMO-3 was the only one younger than the window
        val login = demo().first { it["id"].asText() == "DEMO-1" }
        val resolvedDay = data.maps("groups").first { it.days() == ago(login["resolved"]).toLong() }
        // On DEMO-1's resolution day the maximum is DEMO-1's whole lifetime: its creation age
        // minus its resolution age, in days, times one day.
        assertEquals((ago(login["created"]) - ago(login["resolved"])) * day, (resolvedDay["max"] as Number).toLong())
        // The midnight that ends DEMO-1's resolution day, minus DEMO-3's creation time.
        val young = transactional { midnight - (ago(login["resolved"]) - 1) * day - issue("DEMO-3").created }
        assertEquals(young, (resolvedDay["mmx"] as Number).toLong())
        assertEquals(young, (resolvedDay["mvg"] as Number).toLong())
    }

    @Test
    fun `average age counts the time issues spend in the chosen states of a field`() {
        val id = create(mapOf("\$type" to "AverageAgeReport", "name" to "agile8 age", "query" to "project: DEMO", "range" to range(35, 1),
                "customField" to mapOf("id" to prototypeId("State")), "values" to listOf(mapOf("id" to elementId("Open")))))
        // The watched state is "Open" after a change. At creation it is the State value found by
        // `valueAt` at the creation age, which is the `from` of the first change after creation.
        val expected = lifetimes({ issue, change -> (change?.get("to")?.asText() ?: valueAt(issue, "State", ago(issue["created"]))) == "Open" }, "State")
        assertLifetimes(data(id, "groups(timestamp,positive,negative)"), expected)
    }

    @Test
    fun `fix, resolve and verify rates count the day's events and export them as CSV and XLSX`() {
        // Creations per day ago, used as the negative series of the fix rate.
        val created = demo().groupingBy { ago(it["created"]).toLong() }.eachCount()
        // Counts, per day ago, the State changes whose from and to values match the rule.
        fun stateChanges(matches: (String, String) -> Boolean) = demo().flatMap { changes(it, "State") }
                .filter { matches(it["from"].asText(), it["to"].asText()) }.groupingBy { ago(it["at"]).toLong() }.eachCount()
        val resolutions = demo().flatMap { changes(it, "resolved") }
        // Expected positive and negative series per report type. Resolve: resolutions against
        // creations plus reopenings. Verify: Fixed to a Verif... value against Fixed back to Open
        // or In Progress.
        val expected = mapOf(
                "FixRateReport" to (stateChanges { from, to -> to == "Fixed" && from != "Fixed" } to created),
                "ResolveRateReport" to (resolutions.filter { it["to"] != null }.groupingBy { ago(it["at"]).toLong() }.eachCount() to
                        (demo().map { ago(it["created"]).toLong() } + resolutions.filter { it["to"] == null }.map { ago(it["at"]).toLong() }).groupingBy { it }.eachCount()),
                "VerifyRateReport" to (stateChanges { from, to -> from == "Fixed" && to.startsWith("Verif") } to stateChanges { from, to -> from == "Fixed" && to in setOf("Open", "In Progress") }))
        for ((type, counts) in expected) {
            // Every type gets the same query and range, so only the counting rule differs.
            val id = create(mapOf("\$type" to type, "name" to "agile8 $type", "query" to "project: DEMO", "range" to range(35, 1)))
            val groups = data(id, "groups(timestamp,positive,negative)").maps("groups")
            assertEquals(counts.first, groups.filter { (it["positive"] as Int) > 0 }.associate { it.days() to it["positive"] }, type)
            assertEquals(counts.second, groups.filter { (it["negative"] as Int) > 0 }.associate { it.days() to it["negative"] }, type)
            // Only the resolve rate report is exported.
            if (type != "ResolveRateReport") continue
            // Strips the byte-order mark before splitting the CSV into lines.
            val csv = Host.get("/api/reports/$id/export/csv").body.removePrefix("\uFEFF").trim().lines()
            assertEquals(listOf("Timestamp", "resolved", "unresolved"), csv.first().split(',').map { it.trim('"') })
            // The last two columns of each data row must equal that group's positive and negative
            // counts, in the same order.
            assertEquals(groups.map { "${it["positive"]},${it["negative"]}" }, csv.drop(1).map { it.split(',').takeLast(2).joinToString(",") { c -> c.trim('"') } })
            // The XLSX is fetched over a raw connection with a Basic Authorization header, so the
            // binary body can be read as a stream.
            val xlsx = (URL("http://127.0.0.1:${Host.port}/api/reports/$id/export/xlsx").openConnection() as HttpURLConnection).apply {
                setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:x".toByteArray()))
            }
            // Reads the first sheet of the workbook from the response stream.
            val sheet = XSSFWorkbook(xlsx.inputStream).getSheetAt(0)
            // One header row, then one row per group.
            assertEquals(groups.size + 1, sheet.physicalNumberOfRows)
            // Column 1 of the data rows must sum to the total of the positive counts.
            assertEquals(groups.sumOf { it["positive"] as Int }, (1..groups.size).sumOf { sheet.getRow(it).getCell(1).numericCellValue.toInt() })
        }
    }

    @Test
    fun `an independent burndown follows work items, a remaining estimation field or resolutions`() {
        // Each call creates a report 14 days back and 7 ahead; the remaining estimation prototype
        // is sent as null when absent.
        fun burndown(name: String, estimation: String, remaining: String? = null) = data(create(mapOf(
                "\$type" to "IndependentBurndownReport", "name" to "agile8 $name", "query" to "project: DEMO", "range" to range(14, 7),
                "customField" to mapOf("id" to prototypeId(estimation)), "remainingEstimationPrototype" to remaining?.let { mapOf("id" to prototypeId(it)) })),
                "remainingEstimation(value),cumulativeSpentTime(value),ideal(value)")
        // Issues still open or resolved within the 14-day range.
        val inRange = demo().filter { unresolved(it) || ago(it["resolved"]) < 14 }.map { it["id"].asText() }
        // Work items of those issues logged within the range.
        val work = sample["workItems"].filter { it["issue"].asText() in inRange && ago(it["date"]) < 14 }

        // time tracking: work items burn the estimation, resolution burns the rest
        val tracked = burndown("tracked", "Estimation")
        assertEquals(work.sumOf { it["minutes"].asInt() }.toDouble(), values(tracked, "cumulativeSpentTime").last())
        // The final remaining estimation per open issue is its estimate minus its logged minutes,
        // floored at 0: an estimate of 60 with 90 logged adds 0.
        assertEquals(demo().filter { unresolved(it) }.sumOf { issue ->
            maxOf(0, points(issue, "Estimation") - work.filter { it["issue"] == issue["id"] }.sumOf { it["minutes"].asInt() })
        }.toDouble(), values(tracked, "remainingEstimation").last())
        // The ideal line starts where the remaining estimation starts.
        assertEquals(values(tracked, "ideal").first(), values(tracked, "remainingEstimation").first())

        // a remaining estimation field: its changes and the resolutions move the remaining effort
        val remaining = values(burndown("remaining", "Spent time", "Estimation"), "remainingEstimation")
        assertEquals(demo().filter { unresolved(it) }.sumOf { points(it, "Estimation") }.toDouble(), remaining.last())
        // Each change of Estimation, as new value minus old, must appear among the burndown's
        // steps.
        val raised = demo().flatMap { changes(it, "Estimation") }.map { (it["to"].asInt() - it["from"].asInt()).toDouble() }
        assertTrue(steps(remaining).containsAll(raised), "$remaining")

        // resolutions of issues estimated in story points
        val resolved = values(burndown("points", "Story points"), "remainingEstimation")
        // Starts from the story points of every issue in range and ends with those of the open
        // issues.
        assertEquals(inRange.sumOf { id -> points(demo().first { it["id"].asText() == id }, "Story points") }.toDouble(), resolved.first())
        assertEquals(demo().filter { unresolved(it) }.sumOf { points(it, "Story points") }.toDouble(), resolved.last())
    }

    @Test
    fun `a sprint burndown counts the sprint's open issues and burns them on resolution`() {
        // `board()` also gives the board report settings when they are missing.
        val sprint = transactional { board().sprints.first().xdId }
        // Relies on the Demo board being the first board in the sample file.
        val issues = sample["boards"][0]["sprints"][0]["issues"].map { it.asText() }
        val remain = values(data(create(mapOf("\$type" to "SprintBasedBurndownReport", "sprint" to mapOf("id" to sprint))), "remainingEstimation(value)"), "remainingEstimation")
        val sprintIssues = demo().filter { it["id"].asText() in issues }
        // Each sprint issue counts as 1, so the burndown starts at the number of sprint issues.
        assertEquals(sprintIssues.size.toDouble(), remain.first())
        // After all resolutions, it ends at the number of sprint issues still open.
        assertEquals(sprintIssues.count { unresolved(it) }.toDouble(), remain.last())
        // one step a resolution event, oldest first
        assertEquals(sprintIssues.flatMap { changes(it, "resolved") }.sortedByDescending { ago(it["at"]) }.map { if (it["to"] != null) -1.0 else 1.0 }, steps(remain))
    }

    /**
     * Returns, per sample point, the list of integer values, one per series.
     */
    @Suppress("UNCHECKED_CAST")
    private fun samples(data: Map<String, Any?>) = data.maps("sample").map { s -> (s["values"] as List<Map<String, Any?>>).map { (it["value"] as Number).toInt() } }

    @Test
    fun `an independent cumulative flow sums a field per chosen state each day, and a sprint's follows the board's columns`() {
        val states = listOf("Open", "In Progress", "Fixed", "Verified")
        // Colors are given by ids "1" to "4", one per state.
        val series = states.mapIndexed { i, s -> mapOf("element" to mapOf("id" to elementId(s)), "color" to mapOf("id" to "${i + 1}")) }
        val independent = data(create(mapOf("\$type" to "IndependentCumulativeFlowReport", "name" to "agile8 flow", "query" to "project: DEMO", "range" to range(14, 1),
                "customField" to mapOf("id" to prototypeId("State")), "values" to series, "aggregationPolicy" to mapOf("field" to mapOf("name" to "Story points")))),
                "names,sample(date,values(value))")
        // Names are the states, in the order given.
        assertEquals(states, independent["names"])
        // Per column, counts the issues whose State at that age was in the column and which had
        // been created by then; at age 0 every issue counts.
        fun sums(issues: List<JsonNode>, days: Int, columns: List<List<String>>) =
                columns.map { column -> issues.filter { valueAt(it, "State", days) in column && (days == 0 || ago(it["created"]) > days) } }
        // The independent flow sums story points: the first sample is 14 days ago and the last is
        // today.
        assertEquals(sums(demo(), 14, states.map { listOf(it) }).map { c -> c.sumOf { points(it, "Story points") } }, samples(independent).first())
        assertEquals(sums(demo(), 0, states.map { listOf(it) }).map { c -> c.sumOf { points(it, "Story points") } }, samples(independent).last())

        val board = sample["boards"][0]
        // Each board column is a list of State values.
        val columns = board["columns"].map { c -> c.map { it.asText() } }
        val issues = demo().filter { it["id"].asText() in board["sprints"][0]["issues"].map { i -> i.asText() } }
        val sprint = transactional { board().sprints.first().xdId }
        val flow = data(create(mapOf("\$type" to "SprintBasedCumulativeFlowReport", "sprint" to mapOf("id" to sprint))), "names,sample(date,values(value))")
        // A sprint flow names each column by its values joined with ", " and counts issues rather
        // than points.
        assertEquals(columns.map { it.joinToString(", ") }, flow["names"])
        assertEquals(sums(issues, 14, columns).map { it.size }, samples(flow).first())
        assertEquals(sums(issues, 0, columns).map { it.size }, samples(flow).last())

        // the sprint of a board without explicit sprints holds every issue of the board's projects
        val support = sample["boards"][1]
        // The first sprint of the second sample board.
        val supportSprint = transactional { XdAgile.filter { it.name eq support["name"].asText() }.first().sprints.first().xdId }
        val supportFlow = data(create(mapOf("\$type" to "SprintBasedCumulativeFlowReport", "sprint" to mapOf("id" to supportSprint))), "names,sample(date,values(value))")
        val supportIssues = sample["issues"].filter { it["id"].asText().startsWith("SUP-") }
        // Only the last sample is compared, against every SUP issue.
        assertEquals(sums(supportIssues, 0, support["columns"].map { c -> c.map { it.asText() } }).map { it.size }, samples(supportFlow).last())
    }

    @Test
    fun `a board's report settings are read and updated over REST and choose the sprint's report the host shows`() {
        // Reads the board's id and the id of its first sprint together.
        val (agile, sprint) = transactional { board().let { it.xdId to it.sprints.first().xdId } }
        val path = "/api/agiles/$agile/reportSettings?fields=doNotUseBurndown,subQuery,yaxis(id),filterType(id)"
        // The settings before the test, kept so that the `finally` block can restore them.
        val before = Host.get(path)
        assertEquals(200, before.status, before.body)
        // Makes sure both sprint reports exist, so the plugin has both to choose from.
        transactional {
            if (XdSprintBasedBurndownReport.filter { it.sprint eq XdSprint.findById(sprint) }.asSequence().none()) XdSprintBasedBurndownReport.new { this.sprint = XdSprint.findById(sprint) }
            if (XdSprintBasedCumulativeFlowReport.filter { it.sprint eq XdSprint.findById(sprint) }.asSequence().none()) XdSprintBasedCumulativeFlowReport.new { this.sprint = XdSprint.findById(sprint) }
        }
        // Asks the plugin which report it shows for the sprint, wrapped as a gap `Sprint`.
        fun shown() = transactional {
            (ServiceLocator.getBean("agileReportsRestPlugin") as AgileReportsRestPlugin).reportOf(XodusDatabase.wrap(Sprint::class.java, XdSprint.findById(sprint).entity))
        }
        // The `finally` block restores the settings even when an assertion fails.
        try {
            // True selects cumulative flow with a COUNT axis; false selects the burndown with an
            // ESTIMATION axis.
            for (cf in listOf(true, false)) {
                val posted = Host.post(path, mapOf("doNotUseBurndown" to cf, "subQuery" to "Priority: Critical", "yaxis" to mapOf("id" to if (cf) "COUNT" else "ESTIMATION")), "john")
                assertEquals(200, posted.status, posted.body)
                val read = Host.get(path, "john").json
                assertEquals(cf, read["doNotUseBurndown"])
                assertEquals("Priority: Critical", read["subQuery"])
                assertEquals(if (cf) "COUNT" else "ESTIMATION", (read["yaxis"] as Map<*, *>)["id"])
                val report = shown()
                assertTrue(if (cf) report is SprintBasedCumulativeFlowReport else report is SprintBasedBurndownReport, "$report")
            }
            // jane's update is refused with a 4xx status.
            assertTrue(Host.post(path, mapOf("doNotUseBurndown" to true), "jane").status in 400..499)
        } finally {
            // Posts the four saved settings back as john.
            Host.post(path, listOf("doNotUseBurndown", "subQuery", "yaxis", "filterType").associateWith { before.json[it] }, "john")
        }
    }

    /**
     * Reads the report state in a new transaction on each call.
     */
    private fun stateOf(report: XdReport<*>): String = transactional { report.state.name }
    /**
     * Waits for the reports one after another until each is READY.
     */
    private fun awaitReady(vararg reports: XdReport<*>) { reports.forEach { r -> Host.await<String>("report ready", { stateOf(r) }) { it == XdReportState.READY.name } } }

    @Test
    fun `changing a sprint's dates, a board's columns or its report settings resets the board's reports`() {
        // Builds a new explicit board on DEMO with State columns Open, In Progress and Fixed, a
        // 14-day sprint holding DEMO-1 and DEMO-2, and both sprint reports.
        val (sprint, burndown, flow) = transactional {
            val agile = XdAgile.new { name = "agile8 board"; owner = user("john"); projects.add(demoProject()); isExplicit = true }
            val settings = XdColumnSettings.new { this.agile = agile; field = XdCustomFieldPrototype.all().asSequence().first { it.name == "State" } }
            listOf("Open", "In Progress", "Fixed").forEachIndexed { i, v ->
                val column = XdAgileColumn.new { columnSettings = settings; ordinal = i }
                // Each column value is linked to the State element with the same presentation.
                XdAgileColumnFieldValue.new { this.column = column; presentation = v }.fields.add(XdField.all().asSequence().first { it.presentation == v })
            }
            val sprint = XdSprint.new { this.agile = agile; name = "agile8 sprint"; start = midnight - 7 * day; finish = midnight + 7 * day }
            listOf("DEMO-1", "DEMO-2").forEach { sprint.issues.add(issue(it)) }
            Triple(sprint, XdSprintBasedBurndownReport.new { this.sprint = sprint }, XdSprintBasedCumulativeFlowReport.new { this.sprint = sprint })
        }
        // Both reports must be READY before each change, so that a later CALCULATING state can
        // only come from that change.
        awaitReady(burndown, flow)
        transactional {
            // The states are read after `flush` in the same transaction, and both are expected to
            // have switched already.
            sprint.finish = midnight + 8 * day
            flush()
            assertEquals(listOf(XdReportState.CALCULATING, XdReportState.CALCULATING), listOf(burndown.state, flow.state))
        }
        awaitReady(burndown, flow)
        transactional {
            // The last sorted column is the one holding Fixed; adding Verified to it resets only
            // the cumulative flow.
            val fixed = sprint.agile.getSortedColumns().last()
            XdAgileColumnFieldValue.new { column = fixed; presentation = "Verified" }.fields.add(XdField.all().asSequence().first { it.presentation == "Verified" })
            flush()
            assertEquals(listOf(XdReportState.READY, XdReportState.CALCULATING), listOf(burndown.state, flow.state))
        }
        awaitReady(burndown, flow)
        transactional {
            // Changing the sub-query resets only the burndown.
            sprint.agile.reportSettings.subQuery = "Priority: Critical"
            flush()
            assertEquals(listOf(XdReportState.CALCULATING, XdReportState.READY), listOf(burndown.state, flow.state))
        }
    }

    @Test
    fun `a new board gets the report settings of its template`() {
        val extensions = ServiceLocator.applicationContext!!.getBeansOfType(AgileBoardBuilderExtension::class.java).values
        // Creates a DEMO board, optionally sets its estimation prototype, then applies every
        // builder extension with the template's name; an unknown name applies none.
        fun board(template: String, estimation: String? = null) = transactional {
            val agile = XdAgile.new { name = "agile8 $template"; owner = user("john"); projects.add(demoProject()) }
            // the host's scrum template gives the board its estimation field
            agile.timePrototype = estimation?.let { e -> XdCustomFieldPrototype.all().asSequence().first { it.name == e } }
            extensions.filter { it.name == template }.forEach { it.extend(agile) }
            agile
        }
        val kanban = board("kanban")
        val custom = board("custom")
        val version = board("version")
        val scrum = board("scrum", "Estimation")
        // A board with no projects and no template, for comparison.
        val plain = transactional { XdAgile.new { name = "agile8 plain"; owner = user("john") } }
        transactional {
            // Only the kanban template turns the burndown off; custom, version and plain boards
            // count issues.
            assertTrue(kanban.reportSettings.doNotUseBurndown)
            assertEquals(listOf(false, false, false), listOf(custom, version, plain).map { it.reportSettings.doNotUseBurndown })
            assertEquals(List(3) { XdBurndownYAxis.COUNT }, listOf(custom, version, plain).map { it.reportSettings.yAxis })
            // DEMO's Estimation is its time tracking estimate
            assertEquals(XdBurndownYAxis.ESTIMATION_AND_SPENT_TIME, scrum.reportSettings.yAxis)
        }
    }
}
