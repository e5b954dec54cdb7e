/*
 * Checks time reports, time sheet reports and per-user time sheets against the five DEMO work
 * items in the class comment, 855 = 240 + 360 + 120 + 90 + 45 minutes in all. report creates each
 * report through REST over a 30-day moving range and waits for a calculation without error. data
 * reads chosen fields of the result. download, csv and xlsx fetch exports with basic auth and a
 * chosen Accept header and parse them into rows of strings. The time sheet tests make their own
 * users, projects and sheets, and delete the project that other tests would count.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheetType
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.plugin.profile.getTimeTrackingProfileService
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.toList
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.TimeZone

/**
 * Time reports, time sheet reports and the users' time sheets on the sample data's work items of DEMO:
 * DEMO-1 john 240 Development/Build (-10d) and 360 Testing (-3d); DEMO-2 jane 120 Development/Review (-4d);
 * DEMO-3 (subtask of DEMO-2) jane 90 without type (-2d); DEMO-5 gone 45 Development (-26d).
 */
@Suppress("UNCHECKED_CAST")
class TimeReportsTest {
    /**
     * One day in milliseconds, 86,400,000; the ranges and the time sheet period are built from it.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Thirty days back from now, 2,592,000,000 ms, which reaches the oldest item at -26 days.
     */
    private val lastMonth = mapOf("\$type" to "MovingTimeRange", "size" to 30 * day)
    private val demo by lazy { transactional { XdProject.filter { it.shortName eq "DEMO" }.first().xdId } }
    private fun ref(id: String) = mapOf("id" to id)
    /**
     * Unchecked casts for reading the parsed JSON; minutes reads the value of a duration object.
     */
    private fun Any?.map() = this as Map<String, Any?>
    private fun Any?.maps() = this as List<Map<String, Any?>>
    private fun Any?.minutes() = (map()["value"] as Number).toInt()

    /** A report of DEMO over the last 30 days, created through REST and calculated. */
    private fun report(type: String, name: String, extra: Map<String, Any?> = emptyMap()): String {
        // The extra map is added last, so its keys replace the defaults; the too-big test relies
        // on this to widen the range.
        val created = Host.post("/api/reports?fields=id", mapOf("\$type" to type, "name" to name, "projects" to listOf(ref(demo)), "range" to lastMonth) + extra)
        assertEquals(200, created.status, created.body)
        val id = created.json["id"] as String
        val status = Host.await("calculation of $name", { Host.get("/api/reports/$id?fields=status(calculationInProgress,error(id),errorMessage)").json["status"].map() }) { it["calculationInProgress"] == false }
        // The status string is the failure message, so a failed calculation shows its error id and
        // message.
        assertEquals(null, status["error"], status.toString())
        return id
    }

    /**
     * The query is appended after the fields, so callers pass it starting with &.
     */
    private fun data(id: String, fields: String, query: String = "") = Host.get("/api/reports/$id?fields=data($fields)$query").json["data"].map()

    /** GET with an Accept header, the body as bytes. */
    private fun download(path: String, accept: String = "*/*", login: String = "admin"): Pair<Int, ByteArray> {
        val connection = URL("http://127.0.0.1:${Host.port}$path").openConnection() as HttpURLConnection
        // Basic auth with the given login and the password x.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$login:x".toByteArray()))
        connection.setRequestProperty("Accept", accept)
        val status = connection.responseCode
        // Statuses of 400 and up are read from the error stream; a missing stream gives an empty
        // body, so the caller's status assertion can still print it.
        return status to ((if (status < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0))
    }

    private fun csv(path: String, accept: String = "*/*", login: String = "admin") = download(path, accept, login).let { (status, body) ->
        assertEquals(200, status, String(body))
        // A leading byte order mark and blank lines are dropped; each line is split at every comma
        // and cells lose surrounding quotes, so expected cells must hold no commas.
        String(body).removePrefix("\uFEFF").lines().filter { it.isNotBlank() }.map { line -> line.split(",").map { it.trim('"') } }
    }

    private fun xlsx(path: String, accept: String = "*/*", login: String = "admin") = download(path, accept, login).let { (status, body) ->
        assertEquals(200, status, String(body))
        // Rows of the first sheet as cell strings; numeric cells print as doubles, so 855 shows as
        // "855.0".
        XSSFWorkbook(body.inputStream()).use { book -> book.getSheetAt(0).map { row -> row.map { it.toString() } } }
    }

    @Test
    fun `a time report groups the work items by each grouping and sums each group`() {
        val (priority, phase) = transactional {
            XdCustomFieldPrototype.filter { it.name eq "Priority" }.first().xdId to XdWorkItemAttributePrototype.filter { it.name eq "Phase" }.first().xdId
        }
        // By type: Development 240 + 120 + 45 = 405, Testing 360, and DEMO-3's untyped 90.
        val byType = mapOf("Development" to 405, "Testing" to 360, "No type" to 90)
        // Authors: john 240 + 360 = 600 and jane 120 + 90 = 210. Parent: DEMO-2 holds its own 120
        // and its subtask's 90, the rest 645. Priority gives Critical to DEMO-1's 600. Reporter
        // jane has DEMO-1 and DEMO-3, 240 + 360 + 90 = 690. By Phase, all items but Build and
        // Review fall into the no-attribute group, 360 + 90 + 45 = 495.
        val groupings = listOf(
                mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE")) to byType,
                mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_AUTHOR")) to mapOf("ring-john" to 600, "ring-jane" to 210, "ring-gone" to 45),
                mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("PARENT_ISSUE")) to mapOf("DEMO-2" to 210, "No parent option" to 645),
                mapOf("\$type" to "FieldBasedGrouping", "field" to ref("prototype:$priority")) to mapOf("Critical" to 600, "Major" to 120, "Normal" to 90, "Minor" to 45),
                mapOf("\$type" to "FieldBasedGrouping", "field" to ref("reporter")) to mapOf("jane" to 690, "john" to 120, "gone" to 45),
                mapOf("\$type" to "FieldBasedGrouping", "field" to ref("workItemAttribute:$phase")) to mapOf("Build" to 240, "Review" to 120, "Work item no work attribute" to 495))
        for ((grouping, sums) in groupings) {
            // The name carries the grouping's field map, so each report gets its own name.
            val id = report("TimeReport", "Time by ${grouping["field"]}", mapOf("grouping" to grouping))
            val data = data(id, "duration(value),groups(name,duration(value))")
            assertEquals(sums, data["groups"].maps().associate { it["name"] to it["duration"].minutes() }, grouping.toString())
            // Every grouping keeps the whole 855 as the report total.
            assertEquals(855, data["duration"].minutes())
        }
        // by author and date: one group per author and day
        val id = report("TimeReport", "Time by author and date", mapOf("grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_AUTHOR_AND_DATE"))))
        val groups = data(id, "groups(name,duration(value))")["groups"].maps()
        // The five items differ in author or day, so there is one group each.
        assertEquals(listOf(45, 90, 120, 240, 360), groups.map { it["duration"].minutes() }.sorted())
        // A group name is ring- and the login, followed directly by the date as yyyy-MM-dd.
        assertTrue(groups.all { (it["name"] as String).matches(Regex("ring-(john|jane|gone)\\d{4}-\\d\\d-\\d\\d")) }, groups.toString())
    }

    @Test
    fun `a time report splits its groups into lines by issue, project, user and work item`() {
        val id = report("TimeReport", "Time lines", mapOf("grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE"))))
        // The line parameter is echoed back; each group's lines are keyed by issueId, else
        // userVisibleName, else name.
        fun lines(line: String) = data(id, "line,groups(name,lines(id,name,issueId,userVisibleName,description,duration(value)))", "&line=$line").let { data ->
            assertEquals(line, data["line"])
            val lines = data["groups"].maps().flatMap { it["lines"].maps() }
            // Line ids must be unique across all groups, not just within one.
            assertEquals(lines.size, lines.map { it["id"] }.toSet().size, "line ids are unique: $lines")
            data["groups"].maps().associate { group -> group["name"] to group["lines"].maps().associate { (it["issueId"] ?: it["userVisibleName"] ?: it["name"]) to it["duration"].minutes() } }
        }
        assertEquals(mapOf("Development" to mapOf("DEMO-1" to 240, "DEMO-2" to 120, "DEMO-5" to 45), "Testing" to mapOf("DEMO-1" to 360), "No type" to mapOf("DEMO-3" to 90)), lines("issue"))
        assertEquals(mapOf("Development" to mapOf("DEMO" to 405), "Testing" to mapOf("DEMO" to 360), "No type" to mapOf("DEMO" to 90)), lines("project"))
        // The removed author's 45 minutes appear under "Deleted user".
        assertEquals(mapOf("Development" to mapOf("John Doe" to 240, "Jane Roe" to 120, "Deleted user" to 45), "Testing" to mapOf("John Doe" to 360), "No type" to mapOf("Jane Roe" to 90)), lines("user"))
        // Per work item, each of the five durations comes back as its own line.
        assertEquals(listOf(45, 90, 120, 240, 360), lines("workItem").values.flatMap { it.values }.sorted())
    }

    @Test
    fun `a time report exports its lines to CSV and XLSX`() {
        val id = report("TimeReport", "Time export", mapOf("grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE"))))
        val rows = csv("/api/reports/$id/export/csv?format=minutes&line=issue")
        assertEquals(listOf("Group name", "Item", "Item Summary", "Spent time"), rows.first())
        // Index of the Spent time column in the header above.
        val spent = 3
        // Only issue rows are summed; the DEMO- prefix of the item cell leaves other rows out.
        val lines = rows.drop(1).filter { it[1].startsWith("DEMO-") }
        assertEquals(mapOf("Development" to 405, "Testing" to 360, "No type" to 90),
                lines.groupBy { it[0] }.mapValues { (_, group) -> group.sumOf { it[spent].toInt() } })

        val sheet = xlsx("/api/reports/$id/export/xlsx?format=minutes&line=issue")
        assertEquals(listOf("Group/Item", "", "Spent time"), sheet.first())
        // The last row is the total, 855 minutes read back as a double.
        assertEquals(listOf("Total:", "", "855.0"), sheet.last())
        assertTrue(sheet.any { row -> row.first() == "DEMO-3" }, sheet.toString())
    }

    @Test
    fun `a time sheet report counts the work per day, week and month, per issue and per user`() {
        val byType = mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE"))
        // A 30-day window touches 30 or 31 days, 5 or 6 weeks and 1 or 2 months, depending on
        // where now falls.
        for ((scale, ticks) in listOf("DAY" to 30..31, "WEEK" to 5..6, "MONTH" to 1..2)) {
            val id = report("TimeSheetReport", "Sheet by $scale", mapOf("scale" to ref(scale), "grouping" to byType))
            val data = data(id, "tooBig,spentTime(value),headers(start,spentTime(value)),groups(name,spentTime(value),lineSpentTime(value)," +
                    "issueLines(id,presentation,spentTime(value),cells(value)),userLines(id,presentation,spentTime(value)))")
            assertEquals(false, data["tooBig"])
            val headers = data["headers"].maps()
            assertTrue(headers.size in ticks, "$scale: ${headers.size} ticks")
            assertEquals(855, data["spentTime"].minutes())
            // The column headers split the whole 855 minutes, with nothing lost or counted twice.
            assertEquals(855, headers.sumOf { it["spentTime"].minutes() })
            val groups = data["groups"].maps().associateBy { it["name"] }
            assertEquals(mapOf("Development" to 405, "Testing" to 360, "No type" to 90), groups.mapValues { it.value["spentTime"].minutes() })
            val development = groups.getValue("Development")
            assertEquals(mapOf("Login fails on Safari" to 240, "Export reports to Excel" to 120, "Typo in the settings page" to 45),
                    development["issueLines"].maps().associate { it["presentation"] to it["spentTime"].minutes() })
            // Only the count is checked: three authors worked on Development.
            assertEquals(mapOf("John Doe" to 240, "Jane Roe" to 120, "Gone User" to 45).keys.size, development["userLines"].maps().size)
            assertEquals(405, development["userLines"].maps().sumOf { it["spentTime"].minutes() })
            // Each tick's line total for the group must equal the sum of that tick's cell over the
            // group's issue lines, with an empty cell counting 0.
            assertEquals(development["lineSpentTime"].maps().map { it.minutes() },
                    headers.indices.map { tick -> development["issueLines"].maps().sumOf { (it["cells"] as List<Any?>)[tick]?.minutes() ?: 0 } })
        }
        // A 400-day range with no scale or grouping given is flagged tooBig; the data call then
        // reads only that flag.
        val tooBig = report("TimeSheetReport", "Sheet too big", mapOf("range" to mapOf("\$type" to "MovingTimeRange", "size" to 400 * day)))
        assertEquals(true, data(tooBig, "tooBig")["tooBig"])
    }

    @Test
    fun `a time sheet report exports to CSV and XLSX`() {
        val id = report("TimeSheetReport", "Sheet export", mapOf("scale" to ref("WEEK"), "grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_AUTHOR"))))
        val rows = csv("/api/reports/$id/export/csv?format=minutes")
        assertEquals(listOf("Group name", "Item", "Summary", "Estimation", "Total spent time", "Spent time"), rows.first().take(6))
        // Rows with an item are work rows; their column 5, Spent time, sums to 855.
        assertEquals(855, rows.drop(1).filter { it[1].isNotEmpty() }.sumOf { it[5].toInt() })
        val users = csv("/api/reports/$id/export/csv?format=minutes&userView=true")
        // In the user view every row must be as wide as the header, and its totals sit in column
        // 4.
        assertTrue(users.all { it.size == users.first().size }, "user view columns: $users")
        assertEquals(855, users.drop(1).filter { it[1].isNotEmpty() }.sumOf { it[4].toInt() })
        val sheet = xlsx("/api/reports/$id/export/xlsx?format=minutes")
        assertEquals("Group/Item", sheet.first().first())

        // the days and months of the headers are UTC ones, whatever the server's zone
        val byDay = report("TimeSheetReport", "Sheet export by day", mapOf("scale" to ref("DAY")))
        val byMonth = report("TimeSheetReport", "Sheet export by month", mapOf("scale" to ref("MONTH")))
        fun utc(pattern: String, time: Any?) = SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC") }.format((time as Number).toLong())
        val serverZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // The exports run while the JVM default zone is New York; finally restores the previous
        // zone even if a download fails, so other tests keep the server's zone.
        val (days, months) = try {
            // Day headers follow five leading columns in the sheet, and month headers follow six
            // in the CSV.
            xlsx("/api/reports/$byDay/export/xlsx").first().drop(5) to csv("/api/reports/$byMonth/export/csv").first().drop(6)
        } finally {
            TimeZone.setDefault(serverZone)
        }
        assertEquals(data(byDay, "headers(start)")["headers"].maps().map { utc("yyyy-MM-dd", it["start"]) }, days)
        // Month headers print as start - end, each formatted as a UTC date.
        assertEquals(data(byMonth, "headers(start,end)")["headers"].maps().map { "${utc("yyyy-MM-dd", it["start"])} - ${utc("yyyy-MM-dd", it["end"])}" }, months)
    }

    /**
     * Reads Host.port before opening a transaction, then finds the user, or creates one in
     * developers with the login upper-cased as full name; returns the store id.
     */
    private fun user(login: String) = Host.port.let { transactional {
        XdUser.filter { it.login eq login }.toList().firstOrNull()?.xdId ?: XdUser.new { this.login = login; fullName = login.uppercase() }.also { it.groups.add(XdUserGroup.filter { g -> g.name eq "developers" }.first()) }.xdId
    } }

    /**
     * Lists the user's own time sheets and fails at once on an answer other than 200.
     */
    private fun sheets(login: String) = Host.get("/api/users/me/timesheets?fields=id,name,ordinal,type(id),projects(shortName),grouping(field(id))", login).also { assertEquals(200, it.status, it.body) }.list

    @Test
    fun `a new project gets its predefined sheet, listed for users who pin it until they add their own`() {
        val login = "ts-pinner"
        val owner = user(login)
        transactional {
            val project = XdProject.new { shortName = "TSPIN"; name = "Time sheet pins" }
            // Time tracking is enabled, and the user pins the project, in the same transaction
            // that creates it.
            getTimeTrackingSettings(project).enabled = true
            XdProjectPin.new { this.user = XdUser.findById(owner); this.project = project; pinned = true }
        }
        // The project's sheets are read as pairs of type and owner: there must be exactly one,
        // predefined and without an owner.
        val predefined = transactional { XdTimeSheet.all().asSequence().filter { it.projects.asSequence().any { p -> p.shortName == "TSPIN" } }.map { it.type.name to it.owner }.toList() }
        assertEquals(listOf(XdTimeSheetType.PREDEFINED.name to null), predefined)

        val listed = sheets(login)
        assertEquals(listOf(listOf("TSPIN")), listed.map { sheet -> sheet["projects"].maps().map { it["shortName"] } })
        val predefinedId = listed.single()["id"] as String
        // A predefined sheet is listed but can be neither renamed nor deleted: both answer 400.
        assertEquals(400, Host.post("/api/users/me/timesheets/$predefinedId", mapOf("name" to "Renamed"), login).status)
        assertEquals(400, Host.call("DELETE", "/api/users/me/timesheets/$predefinedId", login).status)

        // a sheet of one's own turns the list into the user's own sheets
        assertEquals(200, Host.post("/api/users/me/timesheets", mapOf("name" to "Pinner's own", "projects" to listOf(ref(demo))), login).status)
        assertEquals(listOf("Pinner's own"), sheets(login).map { it["name"] })

        // the project goes (other tests count projects), and its predefined sheet with it
        transactional { XdProject.filter { it.shortName eq "TSPIN" }.first().delete() }
        // Counts ownerless predefined sheets left with no projects, which would include the TSPIN
        // sheet if it outlived its project.
        assertEquals(0, transactional { XdTimeSheet.all().asSequence().count { it.type == XdTimeSheetType.PREDEFINED && it.owner == null && it.projects.asSequence().none() } })
    }

    @Test
    fun `a user's time sheets are created, updated, replaced and deleted by their owner only`() {
        val login = "ts-keeper"
        val owner = user(login)
        // Creating under the user's own id marks their profile as using own sheets and yields type
        // PROJECTS.
        val created = Host.post("/api/users/$owner/timesheets?fields=id,type(id)", mapOf("name" to "Keep", "projects" to listOf(ref(demo)),
                "grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE"))), login)
        assertEquals(200, created.status, created.body)
        assertEquals("PROJECTS", created.json["type"].map()["id"])
        val id = created.json["id"] as String
        assertEquals(true, transactional { getTimeTrackingProfileService().getTimeTrackingProfile(XdUser.findById(owner)).ownTimesheets })
        // john may not add sheets for another user.
        assertEquals(403, Host.post("/api/users/$owner/timesheets", mapOf("name" to "Intruder"), "john").status)

        assertEquals(200, Host.post("/api/users/me/timesheets/$id", mapOf("name" to "Kept", "grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_AUTHOR"))), login).status)
        val updated = sheets(login).single()
        assertEquals("Kept", updated["name"])
        assertEquals("WORK_AUTHOR", updated["grouping"].map()["field"].map()["id"])
        val (allUsers, developers) = transactional { XdUserGroup.filter { it.allUsersGroup eq true }.first().xdId to XdUserGroup.filter { it.name eq "developers" }.first().xdId }
        // With All Users among authorGroups, developers is dropped and the explicit author list
        // comes back empty.
        val everyone = Host.post("/api/users/me/timesheets/$id?fields=authorGroups(name),authors(id)", mapOf("authorGroups" to listOf(ref(allUsers), ref(developers)), "authors" to listOf(ref(owner))), login)
        assertEquals(listOf("All Users"), everyone.json["authorGroups"].maps().map { it["name"] }, everyone.body)
        assertEquals(emptyList<Any>(), everyone.json["authors"])

        // PUT replaces the whole list with the two sheets given, their ordinals following list
        // order from 0.
        val replaced = Host.call("PUT", "/api/users/me/timesheets?fields=id", login, listOf(mapOf("name" to "First", "projects" to listOf(ref(demo))), mapOf("name" to "Second", "projects" to listOf(ref(demo)))))
        assertEquals(200, replaced.status, replaced.body)
        assertEquals(listOf("First" to 0, "Second" to 1), sheets(login).sortedBy { it["ordinal"] as Int }.map { it["name"] to it["ordinal"] })
        val first = sheets(login).first { it["name"] == "First" }["id"] as String
        assertEquals(200, Host.call("DELETE", "/api/users/me/timesheets/$first", login).status)
        assertEquals(listOf("Second"), sheets(login).map { it["name"] })
    }

    @Test
    fun `a time sheet's data gives groups, lines, the total and CSV and XLSX exports`() {
        val login = "ts-reader"
        user(login)
        val phase = transactional { XdWorkItemAttributePrototype.filter { it.name eq "Phase" }.first().xdId }
        // isIssueView true gives issue lines only; userLines stays empty until the flag is
        // switched off below.
        val id = Host.post("/api/users/me/timesheets?fields=id", mapOf("name" to "Read", "projects" to listOf(ref(demo)), "isIssueView" to true,
                "grouping" to mapOf("\$type" to "WorkItemBasedGrouping", "field" to ref("WORK_TYPE"))), login).json["id"] as String
        val now = System.currentTimeMillis()
        val path = "/api/users/me/timesheets/$id/data"
        // The data period is passed as from and to in epoch milliseconds, covering the last 30
        // days.
        val period = "from=${now - 30 * day}&to=$now"
        // cells holds one entry per line, each null or a list of items with a duration; minutes
        // adds up every duration.
        fun minutes(sub: String) = Host.get("$path$sub?$period&fields=cells(duration)", login).also { assertEquals(200, it.status, it.body) }
                .json["cells"].let { it as List<List<Map<String, Any?>>?> }.sumOf { cell -> cell?.sumOf { it["duration"] as Int } ?: 0 }

        fun data() = Host.get("$path?$period&fields=spentTime(value),groups(name,spentTime(value),issueLines(id,presentation,spentTime(value)),userLines(id,presentation,spentTime(value)))", login).json
        val data = data()
        assertEquals(855, data["spentTime"].minutes())
        val groups = data["groups"].maps().associateBy { it["name"] }
        assertEquals(mapOf("Development" to 405, "Testing" to 360, "No type" to 90), groups.mapValues { it.value["spentTime"].minutes() })
        // Group paths use the URL-encoded group name; a line path adds a line id taken from the
        // data.
        assertEquals(405, minutes("/groups/Development"))
        assertEquals(90, minutes("/groups/No%20type"))
        val development = groups.getValue("Development")
        val issueLine = development["issueLines"].maps().first { it["presentation"] == "Login fails on Safari" }
        assertEquals(240, minutes("/groups/Development/${issueLine["id"]}"))
        assertEquals(emptyList<Any>(), development["userLines"])
        assertEquals(200, Host.post("/api/users/me/timesheets/$id", mapOf("isIssueView" to false), login).status)
        val userLine = data()["groups"].maps().first { it["name"] == "Development" }["userLines"].maps().first { it["presentation"] == "Jane Roe" }
        assertEquals(120, minutes("/groups/Development/${userLine["id"]}"))
        // An unknown line id under a known group answers 404.
        assertEquals(404, Host.get("$path/groups/Development/nothing?$period", login).status)
        val badQuery = Host.post("/api/users/me/timesheets?fields=id", mapOf("name" to "Bad query", "projects" to listOf(ref(demo)), "query" to "Nonsense: x"), login).json["id"]
        // Asking for the data of a sheet whose query is rejected answers 400.
        assertEquals(400, Host.get("/api/users/me/timesheets/$badQuery/data?$period", login).status)
        assertEquals(855, minutes("/total"))

        // The data path returns CSV or XLSX when the Accept header asks for it.
        val rows = csv("$path?$period&format=minutes", "text/csv", login)
        // Item rows carry a non-empty item, and column 5 is their spent time.
        assertEquals(mapOf("Development" to 405, "Testing" to 360, "No type" to 90), rows.drop(1).filter { it[1].isNotEmpty() }.groupBy { it[0] }.mapValues { (_, lines) -> lines.sumOf { it[5].toInt() } })
        val sheet = xlsx("$path?$period&format=minutes", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", login)
        assertEquals(listOf("Group/Item", "Summary", "Estimation", "Total spent time", "Spent time"), sheet.first().take(5))

        // grouped by a work attribute: groups in the export, and the total over all groups
        assertEquals(200, Host.post("/api/users/me/timesheets/$id", mapOf("grouping" to mapOf("\$type" to "FieldBasedGrouping", "field" to ref("workItemAttribute:$phase"))), login).status)
        // The total stays 855 whatever the grouping.
        assertEquals(855, minutes("/total"))
        val byPhase = csv("$path?$period&format=minutes", "text/csv", login)
        // With a work attribute grouping, group rows have an empty item cell, and their column 5
        // holds the group total.
        assertEquals(mapOf("Build" to 240, "Review" to 120, "Work item no work attribute" to 495), byPhase.drop(1).filter { it[1].isEmpty() }.associate { it[0] to it[5].toInt() })
    }
}
