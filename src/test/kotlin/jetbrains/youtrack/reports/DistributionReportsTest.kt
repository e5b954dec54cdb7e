/*
 * End-to-end tests for flat, per-project, per-assignee, matrix, transition, custom and estimation
 * reports and their exports. Each test creates a report over HTTP through Host, polls until its
 * calculation ends, and compares the returned data with values computed independently from the
 * sample JSON. Helpers build the request body for each report type, unwrap nested {value: n}
 * numbers, and parse CSV and XLSX downloads back into rows. Expectations depend on the sample
 * file, on entity ids looked up in database transactions, and on the current time, because
 * creation dates and history entries are day offsets that the tests read relative to now.
 */
package jetbrains.youtrack.reports

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerProjectReport
import jetbrains.youtrack.reports.impl.gantt.XdGanttReport
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Locale

class DistributionReportsTest {
    /**
     * Runs before the property initializers below, so Host.port is read before the sample file is
     * loaded or any test runs.
     */
    init {
        Host.port
    }

    /**
     * The path is relative, so it resolves against the working directory; every expected count in
     * the tests is derived from this tree.
     */
    private val sample: JsonNode = ObjectMapper().readTree(File("stubs/data/sample.json"))
    /**
     * Milliseconds per day: 24 * 3600 = 86,400, times 1000L gives 86,400,000 as a Long, so
     * multiplying by a day count cannot overflow Int.
     */
    private val day = 24 * 3600 * 1000L

    /**
     * Filters by id prefix including the dash: project "DEMO" keeps "DEMO-1" but not "DEMOX-1"; a
     * null project keeps every issue.
     */
    private fun issues(project: String? = null) = sample["issues"].filter { project == null || it["id"].asText().startsWith("$project-") }
    /**
     * Returns null when the issue has no such field, which callers use for an unassigned issue or
     * a required value via !!.
     */
    private fun JsonNode.value(field: String): String? = this["fields"][field]?.asText()
    /**
     * A missing field counts as 0, so sums over issues simply skip it.
     */
    private fun JsonNode.number(field: String): Int = this["fields"][field]?.asInt() ?: 0
    /**
     * Values of the first bundle with that name; throws NoSuchElementException if none matches.
     */
    private fun bundle(name: String) = sample["bundles"].first { it["name"].asText() == name }["values"]
    /**
     * Maps a login to its full name as the server presents it; an unknown login throws.
     */
    private fun fullName(login: String) = sample["users"].first { it["login"].asText() == login }["fullName"].asText()
    /**
     * Turns an offset such as "-12d" into 12; a value without the minus, like "5d", gives 5.
     */
    private fun daysAgo(at: String) = at.removePrefix("-").removeSuffix("d").toInt()

    /**
     * The three lookups read entities inside a transaction and throw when no entity matches.
     */
    private fun prototypeId(name: String) = transactional { XdCustomFieldPrototype.all().asSequence().first { it.name == name }.xdId }
    private fun elementId(name: String) = transactional { XdField.all().asSequence().first { it.presentation == name }.xdId }
    private fun projectId(key: String) = transactional { XdProject.all().asSequence().first { it.shortName == key }.xdId }

    /**
     * Posts the body as the given user and fails the test, showing the response body, unless the
     * status is 200.
     */
    private fun create(body: Map<String, Any?>, login: String = "admin"): String {
        // Only the id is requested, so the reply carries nothing else of use.
        val reply = Host.post("/api/reports?fields=id", body, login)
        assertEquals(200, reply.status, reply.body)
        return reply.json["id"] as String
    }

    /** The report once its calculation has ended. */
    private fun calculated(id: String, fields: String, login: String = "admin") =
            Host.await("report $id", { Host.get("/api/reports/$id?fields=status(calculationInProgress,errorMessage),$fields", login).json }) {
                (it["status"] as Map<*, *>)["calculationInProgress"] == false
            }

    /** The report's data once its calculation has ended without an error. */
    @Suppress("UNCHECKED_CAST")
    private fun data(id: String, fields: String, login: String = "admin"): Map<String, Any?> {
        // Nests the requested fields inside data(...) so one polled response carries both the
        // status and the data.
        val report = calculated(id, "data($fields)", login)
        // A calculation that ended with an error fails here; tests that expect an error call
        // calculated directly instead.
        assertNull((report["status"] as Map<*, *>)["errorMessage"], "report $id")
        return report["data"] as Map<String, Any?>
    }

    /**
     * Unchecked cast: a list holding anything other than maps fails only when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.maps(key: String) = this[key] as List<Map<String, Any?>>
    /**
     * Unwraps a nested number, e.g. {"size": {"value": 3}} with key "size" gives 3; a missing key
     * throws.
     */
    private fun Map<String, Any?>.number(key: String) = ((this[key] as Map<*, *>)["value"] as Number).toInt()
    /**
     * Keeps the server's column order, so sort-order tests compare lists, while others compare via
     * toMap.
     */
    private fun columns(data: Map<String, Any?>) = data.maps("columns").map { it["name"] as String to it.number("size") }

    /**
     * Without aggregation the policy is null and the report counts issues; naming a field sums it
     * instead. The backslash stops "$type" being read as a string template.
     */
    private fun flat(name: String, axis: String, sortOrder: String = "COUNT_INDEX_DESC", aggregation: String? = null, query: String = "project: DEMO") = mapOf(
            "\$type" to "FlatDistributionReport", "name" to name, "query" to query,
            "xaxis" to mapOf("field" to mapOf("name" to axis)), "xsortOrder" to sortOrder,
            "aggregationPolicy" to aggregation?.let { mapOf("field" to mapOf("name" to it)) })

    /**
     * A getter, so the map is rebuilt on each access: Priority along x, issue creation grouped by
     * month along y, Estimation summed in each cell.
     */
    private val matrix get() = mapOf("\$type" to "MatrixReport", "name" to "dist7 matrix", "query" to "project: DEMO",
            "xaxis" to mapOf("field" to mapOf("name" to "Priority")), "yaxis" to mapOf("field" to mapOf("name" to "created")),
            "ygrouping" to "MONTH", "xsortOrder" to "DISPLAY_NAME_ASC", "ysortOrder" to "DISPLAY_NAME_ASC",
            "aggregationPolicy" to mapOf("field" to mapOf("name" to "Estimation")))

    /**
     * Also a getter, so the Estimation prototype id is looked up in the database each time the
     * body is built; groups by Assignee and attaches Priority.
     */
    private val estimation get() = mapOf("\$type" to "EstimationReport", "name" to "dist7 estimation", "estimationField" to mapOf("id" to prototypeId("Estimation")),
            "grouping" to mapOf("name" to "Assignee"), "attachedFields" to listOf(mapOf("field" to mapOf("name" to "Priority"))))

    /** A custom distribution: two series, Demo on the default group's queries, Support on its own group's; each query's axis is the creation date. */
    private fun custom(name: String, rangeDays: Int?, bugsQuery: String = "Type: Bug"): Map<String, Any?> {
        // Every query uses the creation date as its axis, so the range filters issues by when they
        // were created.
        fun queries(vararg pairs: Pair<String, String>) = pairs.map { (series, query) ->
            mapOf("series" to mapOf("name" to series), "query" to query, "axis" to mapOf("field" to mapOf("name" to "created")))
        }
        // A null rangeDays sends a null range; otherwise it spans from rangeDays days ago to one
        // day ahead, e.g. 5 gives from now minus 432,000,000 ms.
        return mapOf("\$type" to "ElkaReport", "name" to name,
                "series" to listOf(mapOf("name" to "dist7 bugs"), mapOf("name" to "dist7 open")),
                "defaultGroup" to mapOf("queries" to queries("dist7 bugs" to bugsQuery, "dist7 open" to "State: Open")),
                "projectGroups" to listOf(mapOf("project" to mapOf("id" to projectId("SUP")), "presentation" to "dist7 support",
                        "queries" to queries("dist7 bugs" to "Priority: Normal", "dist7 open" to "#Unresolved"))),
                "range" to rangeDays?.let { mapOf("\$type" to "FixedTimeRange", "from" to System.currentTimeMillis() - it * day, "to" to System.currentTimeMillis() + day) })
    }

    /**
     * The range runs from the given time to one day ahead; extra is added last, so its keys
     * override the defaults.
     */
    private fun transition(type: String, name: String, from: Long, extra: Map<String, Any?> = emptyMap()) = mapOf(
            "\$type" to type, "name" to name, "customField" to mapOf("id" to prototypeId("State")),
            "range" to mapOf("\$type" to "FixedTimeRange", "from" to from, "to" to System.currentTimeMillis() + day),
            "xaxis" to mapOf("field" to mapOf("name" to "Priority")), "xsortOrder" to "COUNT_INDEX_DESC") + extra

    /** State changes of the sample issues within the last [days] days that [matches] accepts, counted per priority of the issue. */
    private fun transitions(days: Int, matches: (from: String, to: String) -> Boolean) = issues()
            .filter { issue -> issue["history"]?.any { it["field"].asText() == "State" && daysAgo(it["at"].asText()) <= days && matches(it["from"].asText(), it["to"].asText()) } == true }
            .groupingBy { it.value("Priority")!! }.eachCount()

    /**
     * Covers counting and summing by Priority, and checks the column order for each of the four
     * sort orders.
     */
    @Test
    fun `a flat distribution counts its issues per value, or sums a field, in each sort order`() {
        val demo = issues("DEMO")
        // Without aggregation each column size is the issue count for that priority, and the total
        // is the number of DEMO issues.
        val counted = data(create(flat("dist7 by priority", "Priority")), "total(value),columns(name,size(value))")
        assertEquals(demo.groupingBy { it.value("Priority")!! }.eachCount(), columns(counted).toMap())
        assertEquals(demo.size, counted.number("total"))

        // Expected sums of Story points per priority; issues without the field add 0.
        val points = demo.groupBy { it.value("Priority")!! }.mapValues { (_, issues) -> issues.sumOf { it.number("Story points") } }
        // Display-name order follows the bundle's value order, limited to priorities that occur
        // among DEMO issues.
        val byName = bundle("Priorities").map { it["name"].asText() }.filter { it in points }
        // Ascending by sum; sortedBy is stable, so tied priorities keep their map order.
        val bySize = points.entries.sortedBy { it.value }.map { it.key }
        // Each order creates its own report, because the sort order is part of the report body.
        mapOf("COUNT_INDEX_ASC" to bySize, "COUNT_INDEX_DESC" to bySize.reversed(), "DISPLAY_NAME_ASC" to byName, "DISPLAY_NAME_DESC" to byName.reversed()).forEach { (order, expected) ->
            val summed = data(create(flat("dist7 points $order", "Priority", order, "Story points")), "valueType,total(value),columns(name,size(value))")
            // Summing an integer field makes the report's value type int.
            assertEquals("int", summed["valueType"])
            // Compares ordered name-to-sum pairs against the report's columns, so both order and
            // values must match.
            assertEquals(expected.map { it to points[it] }, columns(summed), order)
            assertEquals(points.values.sum(), summed.number("total"))
        }
    }

    @Test
    fun `issues per project and per assignee count the readable issues of each`() {
        // Created and read as john; the expected map counts every sample issue, so the test holds
        // only if john can read all of them.
        val perProject = data(create(mapOf("\$type" to "IssuePerProjectReport", "name" to "dist7 per project"), "john"), "columns(name,size(value))", "john")
        val projectNames = sample["projects"].associate { it["key"].asText() to it["name"].asText() }
        // The project key is the id up to the first dash, e.g. "SUP-4" gives "SUP", which is then
        // mapped to the project name.
        assertEquals(issues().groupingBy { projectNames[it["id"].asText().substringBefore('-')] }.eachCount(), columns(perProject).toMap())

        val perAssignee = columns(data(create(mapOf("\$type" to "IssuePerAssigneeReport", "name" to "dist7 per assignee")), "columns(name,size(value))")).toMap()
        // Issues assigned to "gone" are left out and a null assignee becomes "Unassigned"; the
        // rest map to full names.
        val expected = issues().map { it.value("Assignee") }.filter { it != "gone" }.groupingBy { it?.let(::fullName) ?: "Unassigned" }.eachCount()
        // Only columns named in expected are compared, so any extra columns in the report are
        // ignored here.
        assertEquals(expected, perAssignee.filterKeys { it in expected })
        // The sum over all columns, extra ones included, must still equal the number of sample
        // issues, so issues left out above are counted in some other column.
        assertEquals(issues().size, perAssignee.values.sum())
    }

    @Test
    fun `a matrix sums a field per pair of values with date grouping, totals and drill-down queries`() {
        val id = create(matrix)
        // One request fetches totals, the cell matrix, drill-down queries and both axes' columns
        // with their indexes.
        val data = data(id, "valueType,total(value),counts(value),issuesQueries,xcolumns(name,index,size(value)),ycolumns(name,index,size(value))")
        val now = System.currentTimeMillis()
        // Creation time is now minus the day offset, formatted in UTC with English month names as
        // a three-letter month and year, matching the y column names.
        fun month(issue: JsonNode) = DateTime(now - daysAgo(issue["created"].asText()) * day, DateTimeZone.UTC).toString("MMM yyyy", Locale.ENGLISH)
        val demo = issues("DEMO")
        // Summing Estimation makes the value type Period.
        assertEquals("Period", data["valueType"])
        assertEquals(demo.groupBy { it.value("Priority")!! }.mapValues { (_, i) -> i.sumOf { it.number("Estimation") } }, data.maps("xcolumns").associate { it["name"] to it.number("size") })
        assertEquals(demo.groupBy { month(it) }.mapValues { (_, i) -> i.sumOf { it.number("Estimation") } }, data.maps("ycolumns").associate { it["name"] to it.number("size") })
        assertEquals(demo.sumOf { it.number("Estimation") }, data.number("total"))

        // counts and issuesQueries are indexed [x][y] by the columns' index fields, not by their
        // positions in the column lists.
        @Suppress("UNCHECKED_CAST") val counts = data["counts"] as List<List<Map<String, Any?>>>
        @Suppress("UNCHECKED_CAST") val queries = data["issuesQueries"] as List<List<String?>>
        // The admin user supplies the search context in which each drill-down query is run.
        val admin = transactional { XdUser.all().asSequence().first { it.login == "admin" } }
        for (x in data.maps("xcolumns")) for (y in data.maps("ycolumns")) {
            val xi = x["index"] as Int
            val yi = y["index"] as Int
            // The DEMO issues that fall into this cell: the matching priority and creation month.
            val cell = demo.filter { it.value("Priority") == x["name"] && month(it) == y["name"] }
            assertEquals(cell.sumOf { it.number("Estimation") }, (counts[xi][yi]["value"] as Number).toInt())
            // A null query stands for no issues, so the cell must then be empty.
            val found = queries[xi][yi]?.let { query ->
                transactional {
                    // Parses the query against every project, then collects the readable ids of
                    // the issues it finds.
                    val parsed = issueSearchParser.parse(XdProject.all().asIterable(), query, contextFactory.createSearchContext(admin))
                    requestBuilderFactory.newRequestBuilder(parsed).issues().asSequence().map { it.idReadable }.toSet()
                }
            } ?: emptySet()
            // The query must find exactly the issues whose Estimation went into the cell.
            assertEquals(cell.map { it["id"].asText() }.toSet(), found, "cell ${x["name"]} x ${y["name"]}: ${queries[xi][yi]}")
        }
    }

    @Test
    fun `transition reports count the issues whose state changed so within the range, per value of their axis`() {
        // Names of the State values that the bundle marks as resolved.
        val resolved = bundle("States").filter { it["resolved"]?.asBoolean() == true }.map { it["name"].asText() }.toSet()
        val tenDays = System.currentTimeMillis() - 10 * day
        // Counts changes from Open to Fixed within the last ten days; the element ids are looked
        // up by presentation.
        val event = data(create(transition("EventTransitionReport", "dist7 open to fixed", tenDays, mapOf(
                "sourceValues" to listOf(mapOf("id" to elementId("Open"))), "targetValues" to listOf(mapOf("id" to elementId("Fixed")))))), "columns(name,size(value))")
        // Expected: per priority, the issues with a matching State entry in their history no more
        // than 10 days back.
        assertEquals(transitions(10) { from, to -> from == "Open" && to == "Fixed" }, columns(event).toMap())

        // A reopening is a change from a resolved state to an unresolved one.
        val reopened = data(create(transition("ReopenedDistributionReport", "dist7 reopened", tenDays)), "columns(name,size(value))")
        assertEquals(transitions(10) { from, to -> from in resolved && to !in resolved }, columns(reopened).toMap())

        // Verification uses a 40-day window; the expected side accepts any target state whose
        // lowercased name contains "verif".
        val verified = data(create(transition("VerifiedDistributionReport", "dist7 verified", System.currentTimeMillis() - 40 * day)), "columns(name,size(value))")
        assertEquals(transitions(40) { _, to -> to.lowercase().contains("verif") }, columns(verified).toMap())
    }

    @Test
    fun `a custom distribution counts each series' query per project group, within the range when one is set`() {
        val resolved = bundle("States").filter { it["resolved"]?.asBoolean() == true }.map { it["name"].asText() }.toSet()
        // Predicates per group in series order: Demo uses the default group's queries, the support
        // group its own, where #Unresolved means a state outside the resolved set.
        val queries = mapOf(
                "Demo" to listOf<(JsonNode) -> Boolean>({ it.value("Type") == "Bug" }, { it.value("State") == "Open" }),
                "dist7 support" to listOf<(JsonNode) -> Boolean>({ it.value("Priority") == "Normal" }, { it.value("State") !in resolved }))
        // Maps each group's presentation to the project key used to select its sample issues.
        val keys = mapOf("Demo" to "DEMO", "dist7 support" to "SUP")
        // null sends no range and counts all issues; 5 counts only issues created at most 5 days
        // ago.
        for (days in listOf(null, 5)) {
            val id = create(custom("dist7 custom $days", days))
            // The range field must be readable with status 200, also when no range was set.
            assertEquals(200, Host.get("/api/reports/$id?fields=range(id)").status)
            val data = data(id, "series,groups(presentation,values)")
            assertEquals(listOf("dist7 bugs", "dist7 open"), data["series"])
            // Expected pairs of group and per-series counts, in the same order as the queries map.
            val expected = queries.map { (group, series) ->
                val inRange = issues(keys[group]).filter { days == null || daysAgo(it["created"].asText()) <= days }
                group to series.map { query -> inRange.count(query) }
            }
            // The groups must come back in this order, Demo first, with counts in series order.
            assertEquals(expected, data.maps("groups").map { it["presentation"] to it["values"] }, "range $days")
        }
        // An unknown field in the bugs query makes the calculation end with an error, so
        // calculated is used, which does not assert a null error.
        val failed = calculated(create(custom("dist7 custom bad query", null, "Nonsense: bug")), "id")
        val message = (failed["status"] as Map<*, *>)["errorMessage"] as String
        // The message must name the bad field and the series, and contain no unfilled {3}
        // placeholder.
        assertTrue(message.contains("Nonsense") && message.contains("dist7 bugs") && !message.contains("{3}"), message)
    }

    @Test
    fun `an estimation report sums the estimations per issue and per group, with the attached fields' values`() {
        // One request fetches both sums, the attached field names and, per group, each issue's
        // estimation and attached values.
        val data = data(create(estimation), "itemsEstimationSum(value),groupsEstimationSum(value),fieldNames,groups(name,estimation(value),issueItems(issueId,estimation(value),fieldValues))")
        val demo = issues("DEMO").associateBy { it["id"].asText() }
        assertEquals(listOf("Priority"), data["fieldNames"])
        // The per-issue sum must equal the DEMO total, and the per-group sum must match it.
        assertEquals(demo.values.sumOf { it.number("Estimation") }, data.number("itemsEstimationSum"))
        assertEquals(data.number("itemsEstimationSum"), data.number("groupsEstimationSum"))
        val groups = data.maps("groups")
        for (group in groups) {
            val items = group.maps("issueItems")
            items.forEach { item ->
                val issue = demo.getValue(item["issueId"] as String)
                assertEquals(issue.number("Estimation"), item.number("estimation"))
                // One attached field, so each item carries a one-element list with the issue's
                // priority.
                assertEquals(listOf(issue.value("Priority")), item["fieldValues"])
            }
            // A group's estimation is the sum of its items' estimations.
            assertEquals(items.sumOf { it.number("estimation") }, group.number("estimation"))
        }
        // DEMO issue ids partitioned by assignee login, with null as its own key.
        val byAssignee = demo.values.groupBy { it.value("Assignee") }.mapValues { (_, issues) -> issues.map { it["id"].asText() }.toSet() }
        // Compares the partitions as sets of sets, so group names and order do not matter here.
        assertEquals(byAssignee.values.toSet(), groups.map { group -> group.maps("issueItems").map { it["issueId"] }.toSet() }.toSet())
        // For these two logins the group is also found by its full name and must hold exactly
        // their issues.
        for (login in listOf("john", "jane")) {
            assertEquals(byAssignee[login], groups.first { it["name"] == fullName(login) }.maps("issueItems").map { it["issueId"] }.toSet())
        }
    }

    /**
     * Downloads over a raw connection with basic authentication as admin and returns the status
     * with the body bytes.
     */
    private fun download(path: String): Pair<Int, ByteArray> {
        val connection = URL("http://127.0.0.1:${Host.port}$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:x".toByteArray()))
        val status = connection.responseCode
        // From status 400 up the body is read from the error stream; a null stream gives an empty
        // array.
        return status to ((if (status < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0))
    }

    /** CSV rows: every value quoted, quotes doubled, an empty value unquoted. */
    private fun csv(bytes: ByteArray) = bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF").split("\r\n").filter { it.isNotEmpty() }.map { line ->
        val cells = mutableListOf<String>()
        // Current position in the line; each pass of the loop reads one cell.
        var i = 0
        while (true) {
            // A leading quote starts a quoted cell.
            if (line.getOrNull(i) == '"') {
                val cell = StringBuilder()
                // Skips the opening quote; the loop below copies up to a quote not followed by
                // another, turning each doubled quote into one, e.g. "a""b" gives a"b.
                i++
                while (!(line[i] == '"' && line.getOrNull(i + 1) != '"')) cell.append(line[i]).also { i += if (line[i] == '"') 2 else 1 }
                cells += cell.toString()
                // Steps past the closing quote, leaving i on the comma or the end of the line.
                i++
            } else {
                // An unquoted cell runs to the next comma or the end of the line; two adjacent
                // commas give an empty cell.
                val end = line.indexOf(',', i).takeIf { it >= 0 } ?: line.length
                cells += line.substring(i, end)
                i = end
            }
            // Stops at the end of the line, otherwise skips the comma; for "a," that leaves i at
            // the end, so the next pass adds an empty last cell.
            if (i >= line.length) break
            i++
        }
        cells
    }

    /**
     * Reads the first sheet, each row's cells from 0 up to lastCellNum, which is one past the last
     * cell; absent cells become "" and others show their displayed text.
     */
    private fun xlsx(bytes: ByteArray) = XSSFWorkbook(bytes.inputStream()).use { book ->
        val formatter = DataFormatter()
        book.getSheetAt(0).map { row -> (0 until row.lastCellNum).map { row.getCell(it)?.let(formatter::formatCellValue) ?: "" } }
    }

    /**
     * Each report type is created, its data fetched, and both exports compared row by row; a
     * report never calculated returns 409 and a gantt report 404.
     */
    @Test
    fun `each report type exports its rows to CSV and XLSX, not before its data is ready, and gantt has no exporter`() {
        fun names(data: Map<String, Any?>, key: String = "columns") = data.maps(key).map { it["name"] as String }
        // Expected flat export: a header of the axis name and Count, then one row per column with
        // its count.
        fun flatRows(axis: String) = { d: Map<String, Any?> -> listOf(listOf(axis, "Count")) + d.maps("columns").map { listOf(it["name"] as String, it.number("size").toString()) } }
        val tenDays = System.currentTimeMillis() - 10 * day
        // Maps each report body to the data fields it needs and a function turning that data into
        // the expected rows.
        @Suppress("UNCHECKED_CAST")
        val types: Map<Map<String, Any?>, Pair<String, (Map<String, Any?>) -> List<List<String>>>> = mapOf(
                flat("dist7 export flat", "Type") to ("columns(name,size(value))" to flatRows("Type")),
                mapOf("\$type" to "IssuePerProjectReport", "name" to "dist7 export project") to ("columns(name,size(value))" to flatRows("project")),
                mapOf("\$type" to "IssuePerAssigneeReport", "name" to "dist7 export assignee") to ("columns(name,size(value))" to flatRows("Assignee")),
                transition("EventTransitionReport", "dist7 export event", tenDays, mapOf("sourceValues" to listOf(mapOf("id" to elementId("Open"))))) to ("columns(name,size(value))" to flatRows("Priority")),
                transition("ReopenedDistributionReport", "dist7 export reopened", tenDays) to ("columns(name,size(value))" to flatRows("Priority")),
                transition("VerifiedDistributionReport", "dist7 export verified", System.currentTimeMillis() - 40 * day) to ("columns(name,size(value))" to flatRows("Priority")),
                matrix to ("counts(value),xcolumns(name,index),ycolumns(name,index)" to { d ->
                    val counts = d["counts"] as List<List<Map<String, Any?>>>
                    // Matrix export: a header of a blank cell and the x names, then one row per y
                    // column with its counts in x order.
                    listOf(listOf("") + names(d, "xcolumns")) + d.maps("ycolumns").map { y ->
                        listOf(y["name"] as String) + d.maps("xcolumns").map { x -> (counts[x["index"] as Int][y["index"] as Int]["value"] as Number).toString() }
                    }
                }),
                custom("dist7 export custom", null) to ("series,groups(presentation,values)" to { d ->
                    listOf(listOf("Group", "Series", "Count")) + d.maps("groups").flatMap { g ->
                        (d["series"] as List<String>).zip(g["values"] as List<Int>).map { (series, count) -> listOf(g["presentation"] as String, series, count.toString()) }
                    }
                }),
                estimation to ("groups(name,issueItems(issueId,estimation(value),fieldValues))" to { d ->
                    val summaries = issues().associate { it["id"].asText() to it["summary"].asText() }
                    // The "*" under Estimation presentation matches any exported text, so that
                    // column is not checked.
                    listOf(listOf("Issue Id", "Summary", "Estimation", "Estimation presentation", "Group Name", "Priority")) + d.maps("groups").flatMap { g ->
                        g.maps("issueItems").map { listOf(it["issueId"] as String, summaries[it["issueId"]]!!, it.number("estimation").toString(), "*", g["name"] as String) + (it["fieldValues"] as List<String>) }
                    }
                }))
        for ((body, expected) in types) {
            val id = create(body)
            // Data is fetched first, which waits for the calculation, so the exports below are
            // requested only once it has ended.
            val rows = expected.second(data(id, expected.first))
            val (csvStatus, csvBytes) = download("/api/reports/$id/export/csv")
            val (xlsxStatus, xlsxBytes) = download("/api/reports/$id/export/xlsx")
            // The type name in the message shows which report failed.
            assertEquals(200 to 200, csvStatus to xlsxStatus, "${body["\$type"]}")
            // CSV and XLSX are both checked against the same expected rows.
            for (exported in listOf(csv(csvBytes), xlsx(xlsxBytes))) {
                assertEquals(rows.size, exported.size, "${body["\$type"]}: $exported")
                // Exported cells beyond the expected row are dropped by zip, while a shorter
                // exported row leaves the lists unequal.
                rows.zip(exported).forEach { (row, cells) -> assertEquals(row, row.zip(cells).map { (want, got) -> if (want == "*") "*" else got }, "${body["\$type"]}") }
            }
        }

        // Both reports are created directly in state NEW, so neither has calculated data.
        val (notReady, gantt) = transactional {
            val admin = XdUser.all().asSequence().first { it.login == "admin" }
            XdIssuesPerProjectReport.new { name = "dist7 not calculated"; owner = admin; state = XdReportState.NEW }.xdId to
                    XdGanttReport.new { name = "dist7 gantt"; owner = admin; estimationField = XdCustomFieldPrototype.all().asSequence().first { it.name == "Estimation" }; state = XdReportState.NEW }.xdId
        }
        // Exporting a report that is not yet calculated returns 409 for both formats.
        assertEquals(listOf(409, 409), listOf("csv", "xlsx").map { download("/api/reports/$notReady/export/$it").first })
        // A gantt report has no exporter, so both formats return 404.
        assertEquals(listOf(404, 404), listOf("csv", "xlsx").map { download("/api/reports/$gantt/export/$it").first })
    }
}
