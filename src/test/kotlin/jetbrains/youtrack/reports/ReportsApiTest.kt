/*
 * Drives the reports endpoints over HTTP as the sample users, setting up reports straight in the
 * store where a test needs them. Helpers turn listed names into sets and column data into
 * name-to-size maps, and awaitReady polls a report's status until calculationInProgress is false.
 * The tests cover listing and its filters, create, update, share and delete within each user's
 * rights, background recalculation and its errors, per-user pins, accessible projects and the old
 * REST paths. Report names carry a per-test prefix, so reports left by other tests are filtered
 * out.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerAssigneeReport
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerProjectReport
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The reports API (`/api/reports`) and the old REST (`/rest/current/reports`) on the sample data, as the host serves them. */
class ReportsApiTest {
    private fun user(login: String) = XdUser.filter { it.login eq login }.first()
    private fun group(name: String) = XdUserGroup.filter { it.name eq name }.first()
    private fun project(key: String) = XdProject.filter { it.shortName eq key }.first()
    private fun ref(id: String) = mapOf("id" to id)
    /**
     * Lazy, so the project lookup runs in a transaction on first use, and the id is then reused in
     * every later request body.
     */
    private val demo by lazy { transactional { project("DEMO").xdId } }
    private val sup by lazy { transactional { project("SUP").xdId } }

    /** A report made in the store, as another client would have made it. */
    private fun report(name: String, owner: String, perAssignee: Boolean = false, projects: List<String> = emptyList(),
                       groups: List<String> = emptyList(), users: List<String> = emptyList(), hidden: Boolean = false): String = transactional {
        // One init block serves both report types; projects and sharing are added after creation,
        // each looked up by key, group name or login.
        val init: XdReport<*>.() -> Unit = { this.name = name; this.owner = user(owner); this.hidden = hidden }
        val report = if (perAssignee) XdIssuesPerAssigneeReport.new(init) else XdIssuesPerProjectReport.new(init)
        projects.forEach { report.projects.add(project(it)) }
        groups.forEach { report.visibleToGroups.add(group(it)) }
        users.forEach { report.visibleToUsers.add(user(it)) }
        report.xdId
    }

    private fun names(query: String, login: String) =
            Host.get("/api/reports?fields=name&$query", login).list.map { it["name"] as String }.toSet()

    private fun status(id: String, login: String = "admin") =
            Host.get("/api/reports/$id?fields=status(calculationInProgress,progress,error(id),errorMessage,lastCalculated)", login).json["status"] as Map<*, *>

    /**
     * Host.await hands back the status that passed the check, so callers read error, progress and
     * lastCalculated from the finished calculation.
     */
    private fun awaitReady(id: String) = Host.await("calculation of $id", { status(id) }) { it["calculationInProgress"] == false }

    /**
     * A report without data answers with no data object, and the safe call then yields null
     * instead of a map; otherwise each column name maps to its size value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun columns(id: String, login: String = "admin") =
            (Host.get("/api/reports/$id?fields=data(columns(name,size(value)))", login).json["data"] as Map<String, Any?>?)
                    ?.let { data -> (data["columns"] as List<Map<String, Any?>>).associate { it["name"] to (it["size"] as Map<*, *>)["value"] } }

    @Test
    fun `the list gives the reports shared with the user and its filters narrow it`() {
        report("Lst john own", "john")
        report("Lst john template", "john", projects = listOf("TPL"))
        report("Lst john hidden", "john", hidden = true)
        report("Lst jane own", "jane")
        report("Lst to john", "admin", users = listOf("john"))
        report("Lst to developers", "admin", perAssignee = true, groups = listOf("developers"))
        report("Lst to support", "admin", projects = listOf("SUP"), groups = listOf("support"))
        report("Lst to all", "admin", projects = listOf("SUP"), groups = listOf("All Users"))

        // john sees his own visible reports, the TPL one included, and the ones shared with him
        // directly, through developers and through All Users; the hidden one, jane's and the
        // support-only one are left out.
        assertEquals(setOf("Lst john own", "Lst john template", "Lst to john", "Lst to developers", "Lst to all"), names("name=Lst", "john"))
        // sam gets just the reports shared with the support group and with All Users.
        assertEquals(setOf("Lst to support", "Lst to all"), names("name=Lst", "sam"))
        // The encoded space makes the name filter "Lst to", which drops john's own reports.
        assertEquals(setOf("Lst to john", "Lst to developers", "Lst to all"), names("name=Lst%20to", "john"))
        // owned=true keeps john's own reports, but the hidden one still stays out.
        assertEquals(setOf("Lst john own", "Lst john template"), names("name=Lst&owned=true", "john"))
        assertEquals(setOf("Lst john own"), names("name=Lst&owned=true&templates=false", "john"))
        assertEquals(setOf("Lst to developers"), names("name=Lst&types=IssuePerAssigneeReport", "john"))
    }

    @Test
    fun `a report is created, updated, shared and deleted through REST within the user's rights`() {
        val developers = transactional { group("developers").xdId }
        val jane = transactional { user("jane").xdId }
        val created = Host.post("/api/reports?fields=id,owner(login)", mapOf("\$type" to "IssuePerProjectReport", "name" to "Crud report", "projects" to listOf(ref(demo))), "john")
        assertEquals(200, created.status, created.body)
        assertEquals("john", (created.json["owner"] as Map<*, *>)["login"])
        val id = created.json["id"] as String
        val path = "/api/reports/$id"

        // sam is refused creating a report on DEMO; the accessible-projects test below gives him
        // SUP alone.
        assertEquals(403, Host.post("/api/reports", mapOf("\$type" to "IssuePerProjectReport", "name" to "Crud sam", "projects" to listOf(ref(demo))), "sam").status)
        // A name of a single space counts as blank and is answered with 400.
        assertEquals(400, Host.post("/api/reports", mapOf("\$type" to "IssuePerProjectReport", "name" to " ", "projects" to listOf(ref(demo))), "john").status)
        // jane is refused when she shares her new report for reading with the developers group.
        assertEquals(403, Host.post("/api/reports", mapOf("\$type" to "IssuePerProjectReport", "name" to "Crud jane",
                "readSharingSettings" to mapOf("permittedGroups" to listOf(ref(developers)))), "jane").status)
        // A report not shared with a user answers 404 to them rather than 403.
        assertEquals(404, Host.get(path, "jane").status)

        // The update replaces the name, query and projects and shares reading with jane alone.
        val update = mapOf("name" to "Crud renamed", "query" to "#Unresolved", "projects" to listOf(ref(demo), ref(sup)),
                "readSharingSettings" to mapOf("permittedUsers" to listOf(ref(jane))))
        assertEquals(200, Host.post(path, update, "john").status)
        val read = Host.get("$path?fields=name,query,projects(shortName),readSharingSettings(permittedUsers(login))", "jane")
        assertEquals(200, read.status)
        assertEquals("Crud renamed", read.json["name"])
        assertEquals("#Unresolved", read.json["query"])
        assertEquals(listOf("DEMO", "SUP"), (read.json["projects"] as List<*>).map { (it as Map<*, *>)["shortName"] })
        assertEquals(listOf("jane"), ((read.json["readSharingSettings"] as Map<*, *>)["permittedUsers"] as List<*>).map { (it as Map<*, *>)["login"] })
        // Read sharing does not grant update, so jane's change is refused.
        assertEquals(403, Host.post(path, mapOf("name" to "Crud by jane"), "jane").status)
        // sam is in neither sharing list, so the report stays invisible to him.
        assertEquals(404, Host.get(path, "sam").status)

        // The single-group keys updateableBy and visibleTo fill the update and read sharing
        // groups, as the read below shows; jane can then rename the report, so she belongs to
        // developers.
        assertEquals(200, Host.post(path, mapOf("updateableBy" to ref(developers), "visibleTo" to ref(developers)), "john").status)
        assertEquals(200, Host.post(path, mapOf("name" to "Crud by jane"), "jane").status)
        val sharing = Host.get("$path?fields=name,readSharingSettings(permittedGroups(name)),updateSharingSettings(permittedGroups(name))", "john").json
        assertEquals("Crud by jane", sharing["name"])
        assertEquals(listOf("developers"), ((sharing["readSharingSettings"] as Map<*, *>)["permittedGroups"] as List<*>).map { (it as Map<*, *>)["name"] })
        assertEquals(listOf("developers"), ((sharing["updateSharingSettings"] as Map<*, *>)["permittedGroups"] as List<*>).map { (it as Map<*, *>)["name"] })

        assertEquals(200, Host.call("DELETE", path, "john").status)
        assertEquals(404, Host.get(path, "john").status)
    }

    @Test
    fun `a report is calculated in the background, again on request and when its query changes`() {
        val created = Host.post("/api/reports?fields=id,lastCalculated,status(calculationInProgress)",
                mapOf("\$type" to "IssuePerProjectReport", "name" to "Calc report", "projects" to listOf(ref(demo), ref(sup))), "john")
        // The create answer already shows a calculation in progress, and lastCalculated is present
        // but null.
        assertEquals(true, (created.json["status"] as Map<*, *>)["calculationInProgress"])
        assertTrue(created.json.containsKey("lastCalculated") && created.json["lastCalculated"] == null)
        val id = created.json["id"] as String
        val first = awaitReady(id)
        assertNull(first["error"])
        // A finished calculation reports progress -1, the same value a new report starts with.
        assertEquals(-1, first["progress"])
        assertEquals(mapOf("Demo" to 5, "Support" to 2), columns(id, "john"))

        // Posting calculationInProgress true to the status path asks for a recalculation, which
        // must end with a later lastCalculated.
        assertEquals(200, Host.post("/api/reports/$id/status", mapOf("calculationInProgress" to true), "john").status)
        val again = awaitReady(id)
        assertTrue((again["lastCalculated"] as Number).toLong() > (first["lastCalculated"] as Number).toLong())

        // the answer asks for the data: the changed query makes it outdated and starts the calculation
        assertNull(Host.post("/api/reports/$id?fields=data(columns(name))", mapOf("query" to "#Unresolved"), "john").json["data"])
        awaitReady(id)
        // With #Unresolved, Demo drops from 5 to 3 and Support from 2 to 1.
        assertEquals(mapOf("Demo" to 3, "Support" to 1), columns(id, "john"))

        // A query the calculation rejects still creates the report; the failure shows in its
        // status once the calculation ends.
        val bad = Host.post("/api/reports?fields=id", mapOf("\$type" to "IssuePerProjectReport", "name" to "Calc bad query", "query" to "Colour: Blue"), "john").json["id"] as String
        val failed = awaitReady(bad)
        assertEquals("INCORRECT_QUERY", (failed["error"] as Map<*, *>)["id"])
        assertTrue((failed["errorMessage"] as String).isNotBlank())
        // A failed report has no data, so the column helper returns null.
        assertNull(columns(bad))
    }

    @Test
    fun `a pin is the user's own and the pinned list follows it`() {
        // jane owns the report and shares it with developers, so john can see it and pin it too.
        val id = report("Pin report", "jane", groups = listOf("developers"))
        fun pinned(login: String) = Host.get("/api/reports/$id/pin?fields=pinned", login).json["pinned"]
        fun listed(login: String) = "Pin report" in names("name=Pin&pinned=true", login)

        // The owner starts pinned, while a user the report is shared with starts unpinned.
        assertEquals(true, pinned("jane"))
        assertTrue(listed("jane"))
        assertEquals(false, pinned("john"))
        assertFalse(listed("john"))

        // Each user's pin changes their own state alone: jane's unpin and john's pin are checked
        // separately below.
        assertEquals(200, Host.post("/api/reports/$id/pin", mapOf("pinned" to false), "jane").status)
        assertEquals(200, Host.post("/api/reports/$id/pin", mapOf("pinned" to true), "john").status)
        assertEquals(false, pinned("jane"))
        assertFalse(listed("jane"))
        assertEquals(true, pinned("john"))
        assertTrue(listed("john"))
        // a report with pins can be deleted, and its pins go with it
        assertEquals(200, Host.call("DELETE", "/api/reports/$id", "jane").status)
        // john's pin goes with the deleted report, so his pinned list no longer holds it.
        assertFalse(listed("john"))
    }

    @Test
    fun `the accessible projects are the owner's non-template projects with CREATE_REPORT`() {
        // Each call makes a fresh report for the given owner and asks for its accessible projects,
        // using Host.get's default login.
        fun projects(owner: String) = Host.get("/api/reports/${report("Projects of $owner", owner)}/accessibleProjects?fields=shortName")
                .list.map { it["shortName"] }.toSet()
        assertEquals(setOf("SUP"), projects("sam"))
        // TPL is absent from john's set even though he has a report on it, since template projects
        // are left out.
        assertEquals(setOf("DEMO", "SUP"), projects("john"))
    }

    @Test
    fun `the old REST lists, shows, recalculates and pins reports of the signed-in user`() {
        val b = report("Legacy b", "john", projects = listOf("DEMO"))
        val a = report("Legacy a", "john", projects = listOf("DEMO"), groups = listOf("developers"))
        // Made in the store with the query set at creation, so its first calculation already
        // fails.
        val bad = transactional { XdIssuesPerProjectReport.new { name = "Legacy bad"; owner = user("john"); query = "Colour: Blue" }.xdId }
        listOf(a, b, bad).forEach { awaitReady(it) }

        // The old REST needs a signed-in user: without a login the list answers 401.
        assertEquals(401, Host.get("/rest/current/reports", null).status)
        // The list is compared as an ordered list, so the three reports must come in name order.
        assertEquals(listOf("Legacy a", "Legacy b", "Legacy bad"), Host.get("/rest/current/reports", "john").list.map { it["name"] }.filter { "$it".startsWith("Legacy") })
        // Unlike the new API's 404, the old REST answers 403 for a report not shared with the
        // user.
        assertEquals(403, Host.get("/rest/current/reports/$b", "jane").status)

        val shown = Host.get("/rest/current/reports/$a?fields=reportData", "jane").json
        assertEquals("issuesPerProject", shown["type"])
        // The old format calls its columns xcolumns; the report holds only DEMO, so there is a
        // single column of 5.
        assertEquals(listOf("Demo" to 5), ((shown["reportData"] as Map<*, *>)["xcolumns"] as List<*>)
                .map { it as Map<*, *> }.map { it["name"] to ((it["size"] as Map<*, *>)["value"]) })
        // A failed report carries reportError in its reportData, and asking for other fields
        // leaves reportData out.
        assertEquals("INCORRECT_QUERY", (Host.get("/rest/current/reports/$bad?fields=reportData", "john").json["reportData"] as Map<*, *>)["reportError"])
        assertNull(Host.get("/rest/current/reports/$bad?fields=parameters", "john").json["reportData"])

        val before = transactional { XdReport.findById(a).lastCalculated!! }
        // jane may recalculate the report shared with developers; the wait compares lastCalculated
        // with the value read before.
        assertEquals(200, Host.call("PUT", "/rest/current/reports/$a/recalculate", "jane").status)
        Host.await("recalculation", { transactional { XdReport.findById(a).lastCalculated } }) { it != null && it > before }

        // The owner's report starts pinned, so the first toggle gives false and the second true.
        assertEquals(false, Host.call("PUT", "/rest/current/reports/$b/togglePinned", "john").json["pinned"])
        assertEquals(true, Host.call("PUT", "/rest/current/reports/$b/togglePinned", "john").json["pinned"])
        assertEquals(200, Host.call("DELETE", "/api/reports/$b", "john").status) // leaves no pin behind for other tests
    }
}
