/*
 * Drives the reports module's reactions to host events against the running server. Each test
 * creates entities whose names start with HE in one transactional block. It then calls every
 * Spring bean registered for a host interface, such as ProjectDeleteHandler, UserMergeHandler,
 * CustomFieldChangeHandler, RefactoringList, StateProvider or ITranslator, in the order the host
 * would. Finally it checks the reports in a later transaction. After each test, projects whose
 * short name starts with HE are deleted through the same delete handlers.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.RemoveFieldHandler
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.statistics.StateProvider
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.api.l10n.EntityWithQueriesProvider
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.app.XdPlugin
import jetbrains.youtrack.core.app.XdPluginEntry
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.refactoring.RefactoringList
import jetbrains.youtrack.refactoring.applyRefactorings
import jetbrains.youtrack.reports.custom.XdCustomReport
import jetbrains.youtrack.reports.custom.XdPluginReportConfiguration
import jetbrains.youtrack.reports.impl.XdMovingTimeRange
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportError
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdFieldWithColor
import jetbrains.youtrack.reports.impl.agile.cumulative.XdIndependentCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.XdAgileReportSettings
import jetbrains.youtrack.reports.impl.agile.reportSettings
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.transition.XdEventTransitionReport
import jetbrains.youtrack.reports.impl.elka.XdElkaAxis
import jetbrains.youtrack.reports.impl.elka.XdElkaDefaultGroupSettings
import jetbrains.youtrack.reports.impl.elka.XdElkaQuerySettings
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.elka.XdElkaSeriesSettings
import jetbrains.youtrack.reports.impl.history.interval.XdAverageAgeReport
import jetbrains.youtrack.scripts.persistent.XdAttributeScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getSafe
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.util.Locale

/** The listeners, handlers, migrations and providers of the module, called as the host calls them. */
class HostEventsTest {
    /**
     * Reading Host.port only forces Host's init, so the server is running before
     * applicationContext is read. The port value itself is discarded. The result is every bean of
     * type T in the context's order, and tests that need a fixed order sort it by priority or
     * ordinal.
     */
    private inline fun <reified T> beans(): Collection<T> =
            Host.port.let { ServiceLocator.applicationContext!!.getBeansOfType(T::class.java).values }

    /**
     * These lookups run queries, so they must be called inside transactional. They expect the
     * sample data to contain users such as admin and john, the DEMO project and the Priority and
     * Type fields.
     */
    private fun user(login: String) = XdUser.filter { it.login eq login }.first()
    private fun project(key: String) = XdProject.filter { it.shortName eq key }.first()
    private fun field(name: String) = XdCustomFieldPrototype.filter { it.name eq name }.first()

    /** A flat report that is not calculated (state NEW), grouped by [axis]. */
    private fun flat(name: String, owner: XdUser = user("admin"), axis: XdReportAxis.() -> Unit = { predefinedFieldPresentation = "project" }) =
            XdFlatDistributionReport.new {
                this.name = name; this.owner = owner; state = XdReportState.NEW
                xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
                // The lambda runs with xReportAxis as receiver. Callers set a predefined field
                // presentation, a custom field prototype or an issueLinkId on it, and the default
                // groups by project.
                xReportAxis.axis()
            }

    /** The projects made here go as the host deletes a project, so that reports of other tests over all projects don't see them. */
    @AfterEach
    fun dropProjects() = transactional {
        // Matches go by shortName prefix, so HEGONE, HEKEPT, HEREP1, HEREP2 and HEVAL are all
        // caught. The list is collected first, and then each project gets the delete handlers
        // before project.delete(), in the same order the deleted-project test uses.
        XdProject.all().asSequence().filter { it.shortName.startsWith("HE") }.toList().forEach { project ->
            beans<ProjectDeleteHandler>().forEach { it.handleDelete(project) }
            project.delete()
        }
    }

    /**
     * The cast to ColumnsDataJson suits the flat reports used here. The result is the set of
     * column display names, for example Critical for a report grouped by Priority.
     */
    private fun columns(report: XdReport<*>) =
            (transactional { getReportsDataMapper().read(report) } as ColumnsDataJson).columns.map { it.displayName }.toSet()

    @Test
    fun `a changed axis field makes its report recalculate`() {
        // Started before any entity is made, so the host's background calculation can pick up the
        // new report.
        Host.port
        val report = transactional {
            // Unlike flat(), no state is set and a project is added, and the test then waits for
            // the background calculation to reach READY.
            XdFlatDistributionReport.new {
                name = "HE axis"; owner = user("admin"); projects.add(project("DEMO"))
                xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
                xReportAxis.customFieldPrototype = field("Priority")
            }
        }
        // Each poll opens a new transaction, so it sees the state committed by the background
        // calculation.
        Host.await("report state", { transactional { report.state.name } }) { it == XdReportState.READY.name }
        assertTrue(columns(report).contains("Critical"))
        // Changing only the axis prototype is expected to flag requiresRecalculation without
        // recalculating. tryGetData is what starts the new run.
        transactional { report.xReportAxis.customFieldPrototype = field("Type") }
        assertTrue(transactional { report.requiresRecalculation })
        transactional { reportsService.tryGetData(report) }
        // The wait needs READY and hasData together. After it, the columns hold Type values such
        // as Bug instead of Priority values.
        Host.await("recalculation", { transactional { report.state.name to report.hasData } }) { it == XdReportState.READY.name to true }
        assertTrue(columns(report).contains("Bug"))
        assertFalse(columns(report).contains("Critical"))
    }

    @Test
    fun `a deleted project takes its own reports and leaves the shared ones`() {
        Host.port
        val (gone, solo, shared) = transactional {
            val gone = XdProject.new { shortName = "HEGONE"; name = "HE gone" }
            val kept = XdProject.new { shortName = "HEKEPT"; name = "HE kept" }
            // solo covers only HEGONE, and shared covers HEGONE and HEKEPT.
            Triple(gone, flat("HE solo").apply { projects.add(gone) }, flat("HE shared").apply { projects.add(gone); projects.add(kept) })
        }
        transactional {
            // Handlers run before delete in one transaction. Afterwards solo must be removed
            // entirely, while shared only loses the deleted project.
            beans<ProjectDeleteHandler>().forEach { it.handleDelete(gone) }
            gone.delete()
        }
        transactional {
            assertTrue(solo.isRemoved)
            assertEquals(listOf("HE kept"), shared.projects.toList().map { it.name })
        }
    }

    @Test
    fun `a removed link type drops the axes on it, in either direction`() {
        Host.port
        val (blocks, relates) = transactional {
            // issueLinkId is written as name:direction. Blocks is directed and is referenced
            // inward, Relates is undirected and is referenced as both.
            XdIssueLinkPrototype.new { name = "HE-Blocks"; directed = true } to XdIssueLinkPrototype.new { name = "HE-Relates" }
        }
        val reports = transactional {
            XdIssueLinkPrototype.new { name = "HE-Dup"; directed = true }
            // HE-Dup is created here and never deleted, so its outward axis is the one expected to
            // survive.
            listOf("HE-Blocks:inward", "HE-Relates:both", "HE-Dup:outward").map { id -> flat("HE $id") { issueLinkId = id } }
        }
        // Only the prototypes are deleted, and no handler is called here, so the host's own
        // reaction to the delete must remove the axes and their reports.
        transactional { blocks.delete(); relates.delete() }
        transactional {
            // Every axis in the database with an HE- link id is read, not only those of this
            // test's reports.
            val left = XdReportAxis.all().asSequence().mapNotNull { it.issueLinkId }.filter { it.startsWith("HE-") }.toList()
            assertEquals(listOf("HE-Dup:outward"), left)
            // The expected flags follow the order of the ids: the Blocks and Relates reports are
            // removed, the HE-Dup report stays.
            assertEquals(listOf(true, true, false), reports.map { it.isRemoved })
        }
    }

    @Test
    fun `a replaced field moves the reports on it, project by project`() {
        Host.port
        val admin = transactional { user("admin") }
        // from and to are single-value, and multi is enum[*]. axis and ageP1 cover p1, ageBoth
        // covers p1 and p2, and flow covers p2 with a value of from's bundle as its series.
        data class Setup(val from: XdCustomFieldPrototype, val to: XdCustomFieldPrototype, val multi: XdCustomFieldPrototype, val p1: XdProject, val p2: XdProject,
                         val axis: XdFlatDistributionReport, val ageP1: XdAverageAgeReport, val ageBoth: XdAverageAgeReport, val flow: XdIndependentCumulativeFlowReport)
        val s = transactional {
            val p1 = XdProject.new { shortName = "HEREP1"; name = "HE replace 1" }
            val p2 = XdProject.new { shortName = "HEREP2"; name = "HE replace 2" }
            val from = XdCustomFieldPrototype.new { name = "HE From"; typeName = "enum[1]" }
            val value = XdFieldBundle.new { name = "HE From values" }.let { b -> XdField.new { name = "HE v"; bundle = b }.also { b.values.add(it) } }
            listOf(p1, p2).forEach { p -> XdProjectCustomField.new { project = p; prototype = from } }
            /**
             * A local builder so the two average-age reports differ only in their projects.
             */
            fun age(vararg projects: XdProject) = XdAverageAgeReport.new {
                name = "HE age"; owner = admin; state = XdReportState.NEW; customFieldPrototype = from
                range = XdMovingTimeRange.new { size = 7L }; projects.forEach { this.projects.add(it) }
            }
            Setup(from, XdCustomFieldPrototype.new { name = "HE To"; typeName = "enum[1]" }, XdCustomFieldPrototype.new { name = "HE Multi"; typeName = "enum[*]" }, p1, p2,
                    flat("HE replace axis") { customFieldPrototype = from }.apply { projects.add(p1) }, age(p1), age(p1, p2),
                    XdIndependentCumulativeFlowReport.new {
                        name = "HE flow"; owner = admin; state = XdReportState.NEW; customFieldPrototype = from; projects.add(p2)
                        range = XdMovingTimeRange.new { size = 7L }; series.add(XdFieldWithColor.new { field = value })
                    })
        }
        // Acts as the host does when replacing a field in one project. It deletes from's project
        // field there, adds one for to, and then passes the single project to every
        // CustomFieldChangeHandler.
        fun replace(project: XdProject, to: XdCustomFieldPrototype) = transactional {
            s.from.instances.asSequence().filter { it.project == project }.toList().forEach { it.delete() }
            XdProjectCustomField.new { this.project = project; prototype = to }
            beans<CustomFieldChangeHandler>().forEach { it.afterReplaceProjectFields(s.from, to, listOf(project)) }
        }
        replace(s.p1, s.to) // "HE From" stays in p2: only reports within p1 follow
        transactional {
            // After the first replace, the flat axis keeps HE From even though its only project is
            // p1. ageP1 moves to HE To, and ageBoth keeps HE From because p2 still has it.
            assertEquals(listOf("HE From", "HE To", "HE From"), listOf(s.axis.xReportAxis.customFieldPrototype, s.ageP1.customFieldPrototype, s.ageBoth.customFieldPrototype).map { it?.name })
        }
        replace(s.p2, s.multi) // no instance left: every report follows; a cumulative flow can't use a multi-value field
        transactional {
            // After the second replace, the axis and ageBoth move to HE Multi. ageP1 no longer
            // refers to HE From, so it keeps HE To.
            assertEquals(listOf("HE Multi", "HE To", "HE Multi"), listOf(s.axis.xReportAxis.customFieldPrototype, s.ageP1.customFieldPrototype, s.ageBoth.customFieldPrototype).map { it?.name })
            assertTrue(s.flow.isRemoved)
        }
    }

    @Test
    fun `a removed value leaves the reports that chose it`() {
        Host.port
        val admin = transactional { user("admin") }
        // age chose A and B, transition has A as its only source and A and B as targets, and flow
        // has one series each for A and B.
        val (bundle, a, reports) = transactional {
            val p = XdProject.new { shortName = "HEVAL"; name = "HE values" }
            val bundle = XdFieldBundle.new { name = "HE Values" }
            val (a, b) = listOf("HE A", "HE B").map { n -> XdField.new { name = n; this.bundle = bundle }.also { bundle.values.add(it) } }
            val field = XdCustomFieldPrototype.new { name = "HE Valued"; typeName = "enum[1]" }
            XdProjectCustomField.new { project = p; prototype = field }
            val age = XdAverageAgeReport.new {
                name = "HE age values"; owner = admin; state = XdReportState.NEW; customFieldPrototype = field; projects.add(p)
                range = XdMovingTimeRange.new { size = 7L }; values.add(a); values.add(b)
            }
            val transition = XdEventTransitionReport.new {
                name = "HE transition"; owner = admin; state = XdReportState.NEW; customFieldPrototype = field; projects.add(p)
                range = XdMovingTimeRange.new { size = 7L }; xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
                xAxis.predefinedFieldPresentation = "project"; sourceStates.add(a); targetStates.add(a); targetStates.add(b)
            }
            val flow = XdIndependentCumulativeFlowReport.new {
                name = "HE flow values"; owner = admin; state = XdReportState.NEW; customFieldPrototype = field; projects.add(p)
                range = XdMovingTimeRange.new { size = 7L }; series.add(XdFieldWithColor.new { this.field = a }); series.add(XdFieldWithColor.new { this.field = b })
            }
            Triple(bundle, a, Triple(age, transition, flow))
        }
        transactional {
            // The handlers are called and the assertions read before a.delete(), so the checks see
            // the handler's effect alone, not a reaction to the delete.
            beans<RemoveFieldHandler>().forEach { it.handleFieldRemove(a, bundle) }
            val (age, transition, flow) = reports
            val names = listOf(age.values, transition.sourceStates, transition.targetStates).map { q -> q.toList().map { it.name } }
            // Removing A empties the transition's source list but keeps the report itself.
            assertEquals(listOf(listOf("HE B"), emptyList(), listOf("HE B")), names)
            assertEquals(listOf("HE B"), flow.series.toList().map { it.field.name })
            a.delete()
        }
    }

    @Test
    fun `merged and deleted users hand their reports over`() {
        Host.port
        data class Setup(val from: XdUser, val into: XdUser, val leaver: XdUser, val moved: List<XdReport<*>>, val others: XdReport<*>, val private: XdReport<*>, val sharedByLeaver: XdReport<*>)
        val s = transactional {
            /**
             * he-viewer owns HE Others and is the one viewer HE Public is shared with.
             */
            val (from, into, leaver, viewer) = listOf("he-from", "he-into", "he-leaver", "he-viewer").map { l -> XdUser.new { login = l } }
            /**
             * Gives he-into a report named HE Plan, so the moved HE Plan clashes with it.
             */
            flat("HE Plan", into)
            val others = flat("HE Others", viewer).apply { visibleToUsers.add(from); updateableByUsers.add(from) }
            Setup(from, into, leaver, listOf("HE Plan", "HE Solo", "HE Twin", "he twin").map { flat(it, from) }, others,
                    flat("HE Private", leaver), flat("HE Public", leaver).apply { visibleToUsers.add(viewer) })
        }
        transactional {
            // Handlers run sorted by priority, and the user is deleted only after all of them, in
            // the same transaction.
            beans<UserMergeHandler>().sortedBy { it.priority }.forEach { it.userMerged(s.from, s.into) }
            s.from.delete()
        }
        transactional {
            // names clash with the new owner's reports and with each other, ignoring case
            assertEquals(listOf("HE Plan (he-from)", "HE Solo", "HE Twin", "he twin (he-from)"), s.moved.map { it.name })
            assertTrue(s.moved.all { it.owner == s.into })
            // from's view and update rights on a report it doesn't own pass to into, and from is
            // not left in either list.
            assertEquals(listOf("he-into"), s.others.visibleToUsers.toList().map { it.login })
            assertEquals(listOf("he-into"), s.others.updateableByUsers.toList().map { it.login })
        }
        transactional {
            // userDeleted takes the successor as its second argument, here into.
            beans<UserMergeHandler>().sortedBy { it.priority }.forEach { it.userDeleted(s.leaver, s.into) }
            s.leaver.delete()
        }
        transactional {
            // A report seen only by its owner is removed with that owner. A report shared with a
            // viewer passes to the successor instead.
            assertTrue(s.private.isRemoved)
            assertEquals("he-into", s.sharedByLeaver.owner.login)
        }
    }

    @Test
    fun `a merged group passes its sharing on`() {
        Host.port
        val (from, to, report) = transactional {
            val from = XdUserGroup.new { name = "HE from group" }
            val to = XdUserGroup.new { name = "HE to group" }
            Triple(from, to, flat("HE group shared").apply { visibleToGroups.add(from); updateableByGroups.add(from) })
        }
        val handlers = beans<UserGroupMergeHandler>()
        transactional {
            // hasUsages is asked before the merge. from is used through the report's sharing, and
            // to is used nowhere.
            assertTrue(handlers.any { it.hasUsages(from) })
            assertFalse(handlers.any { it.hasUsages(to) })
            // Every handler merges before the group is deleted, in one transaction.
            handlers.forEach { it.groupMerged(from, to) }
            from.delete()
        }
        transactional {
            assertEquals(listOf("HE to group"), report.visibleToGroups.toList().map { it.name })
            assertEquals(listOf("HE to group"), report.updateableByGroups.toList().map { it.name })
        }
    }

    @Test
    fun `the registered migrations repair the reports they are for`() {
        Host.port
        // The list is fetched by bean name, and its refactorings are both run together and asked
        // one by one below.
        val list = ServiceLocator.applicationContext!!.getBean("reportsRefactoringsList") as RefactoringList
        val (lost, stuck, config) = transactional {
            val board = XdAgile.new { name = "HE migration board"; owner = user("admin") }
            val sprint = XdSprint.new { name = "HE sprint"; agile = board }.also { board.sprints.add(it) }
            val plugin = XdPlugin.new { name = "he-migration-app" }
            // The burndown has a sprint but no name or owner, and the config has no entry.
            Triple(XdSprintBasedBurndownReport.new { this.sprint = sprint; state = XdReportState.NEW }, flat("HE stuck"),
                    XdPluginReportConfiguration.new(plugin))
        }
        val option = "jetbrains.youtrack.reports.refactorings.deleteIncorrectAgileReports"
        transactional {
            lost.entity.setLink(XdSprintBasedBurndownReport::sprint.name, null) // its sprint is gone
            stuck.state = XdReportState.CALCULATING // left so by a stop in the middle of a calculation
            config.attributeScope = null // made before scopes existed
            System.setProperty(option, "true") // DeleteIncorrectAgileReports ran at start: the setting runs it again
            try {
                applyRefactorings(listOf(list))
            } finally {
                System.clearProperty(option)
            }
            // AddConfigScope ran once at start
            assertEquals(listOf(false, true, false), list.refactorings.map { it.shouldApply() })
            // The last refactoring is applied directly even though shouldApply is false, and this
            // is what sets the config's scope.
            list.refactorings.last().apply()
        }
        transactional {
            assertTrue(lost.isRemoved)
            // The stuck report is back to READY and flagged for recalculation.
            assertEquals(XdReportState.READY to true, stuck.state to stuck.requiresRecalculation)
            assertEquals(XdAttributeScope.REPORT, config.attributeScope)
        }
    }

    @Test
    fun `the statistics count reports by kind and presentation`() {
        Host.port
        val provider = beans<StateProvider>().first { it.featureName == "Reports" }
        // Counts are read before and after, so only this test's additions are compared, whatever
        // the sample data and other tests left.
        val before = provider.getIntParams()
        transactional {
            val admin = user("admin")
            XdMatrixReport.new {
                name = "HE matrix"; owner = admin; state = XdReportState.NEW; presentation = 1
                xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC; ySortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
                xReportAxis.predefinedFieldPresentation = "project"; yReportAxis.predefinedFieldPresentation = "reporter"
            }
            // Shared with john and given a query, so it is the one shared report and the one
            // report with a query.
            flat("HE pie").apply { presentation = 1; query = "#Unresolved"; visibleToUsers.add(user("john")) }
            flat("HE bar")
            flat("HE hidden").apply { hidden = true }
            val board = XdAgile.new { name = "HE stats board"; owner = admin }
            val sprint = XdSprint.new { name = "HE sprint"; agile = board }.also { board.sprints.add(it) }
            // lastCalculated is set so its board counts as having an active burndown.
            XdSprintBasedBurndownReport.new { this.sprint = sprint; state = XdReportState.NEW; lastCalculated = System.currentTimeMillis() }
        }
        val after = provider.getIntParams()
        // getValue throws if a key appears only in the later reading. Worked through: matrix, pie
        // and bar are the three reports not hidden, and the burndown adds nothing to that count.
        // Presentation 1 counts as matrix on the matrix report and as pie on a flat one. The
        // hidden flat report is not counted as a bar.
        val added = after.mapValues { (k, v) -> v - before.getValue(k) }
        assertEquals(mapOf("notHiddenReportsCount" to 3, "sharedReportsCount" to 1, "reportsWithQueryCount" to 1, "presentationMatrix" to 1,
                "presentationPie" to 1, "presentationBar" to 1, "boardsWithActiveBurndown" to 1, "boardsWithActiveCumulative" to 0), added)
    }

    @Test
    fun `queries of reports are given to the host and kept on a language switch`() {
        Host.port
        val (shown, hidden, elkaQuery, board) = transactional {
            val elkaQuery = XdElkaQuerySettings.new {
                query = "State: Open"; series = XdElkaSeriesSettings.new { name = "HE series" }
                field = XdElkaAxis.new { predefinedFieldPresentation = "project" }
            }
            XdElkaReport.new { name = "HE elka"; owner = user("admin"); state = XdReportState.NEW; defaultGroup = XdElkaDefaultGroupSettings.new { queries.add(elkaQuery) } }
            val board = XdAgile.new { name = "HE translated board"; owner = user("admin") }
            // The axis presentation is given in upper case as PROJECT, and the check after the
            // language switch expects it replaced.
            listOf(flat("HE queried") { predefinedFieldPresentation = "PROJECT" }.apply { query = "#Unresolved" },
                    flat("HE hidden query").apply { query = "#Resolved"; hidden = true }, elkaQuery, board)
        }
        transactional {
            (board as XdAgile).reportSettings.subQuery = "Priority: Critical"
            // the sample's board is loaded before the listener that gives a new board its settings
            XdAgile.all().asSequence().filter { it.getSafe(XdAgile::reportSettings) == null }.forEach { it.reportSettings = XdAgileReportSettings.new() }
        }
        val given = transactional {
            // Maps each provider's name to its set of entities. With associate, a repeated name
            // keeps the last provider's set.
            beans<EntityWithQueriesProvider>().flatMap { it.getEntitiesWithQueries().toList() }.associate { it.name to it.entities.toSet() }
        }
        // The hidden report's query is not handed to the host.
        assertTrue(shown in given.getValue("Report") && hidden !in given.getValue("Report"))
        assertTrue(elkaQuery in given.getValue("ElkaQuery"))
        // Translators run in ordinal order, each switching from English to German.
        transactional { beans<ITranslator>().sortedBy { it.getOrdinal() }.forEach { it.toLocale(Locale.ENGLISH, Locale.GERMAN) } }
        transactional {
            shown as XdFlatDistributionReport
            // the stand-in speaks one language: queries stay, a predefined field gets its presentation in the new locale
            assertEquals(listOf("#Unresolved", "State: Open", "Priority: Critical"), listOf(shown.query, (elkaQuery as XdElkaQuerySettings).query, (board as XdAgile).reportSettings.subQuery))
            // The presentation becomes that of predefinedFieldProject, not the PROJECT set above.
            assertEquals(predefinedFieldProject.presentation, shown.xReportAxis.predefinedFieldPresentation)
        }
        // After the switch, the localization service reports a status that begins with Processing.
        assertTrue((ServiceLocator.getBean("localizationController") as LocalizationService).translationStatus!!.startsWith("Processing"))
    }

    @Test
    fun `a script report without a loaded script ends in its error`() {
        Host.port
        val report = transactional {
            val plugin = XdPlugin.new { name = "he-app" }
            val entry = XdPluginEntry.new { name = "he-report"; this.plugin = plugin }.also { plugin.entries.add(it) }
            XdCustomReport.new {
                name = "HE script report"; owner = user("admin")
                // The entry has no script behind it, so the background calculation started for the
                // new report cannot find one.
                pluginReportConfiguration = XdPluginReportConfiguration.new(plugin) { reportEntry = entry }
            }
        }
        // The wait here is for ERROR, not READY, and then the error kind and message are checked.
        Host.await("report state", { transactional { report.state.name } }) { it == XdReportState.ERROR.name }
        transactional {
            assertEquals(XdReportError.INTERNAL, report.error)
            assertTrue(report.errorMessage!!.contains("does not represent a report"), report.errorMessage)
        }
    }
}
