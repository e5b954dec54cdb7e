/*
 * Follows one report from creation to stored result. An issues-per-project report owned by admin
 * is made in the store, then polled until its state name reads READY, each poll in its own
 * transaction. Only then are its columns read back through the reports data mapper.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerProjectReport
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PipelineTest {
    private fun user(login: String) = XdUser.filter { it.login eq login }.first()

    @Test
    fun `a new flat report is calculated in the background and its columns are stored`() {
        Host.port
        val report = transactional { XdIssuesPerProjectReport.new { name = "Issues per project"; owner = user("admin") } }
        Host.await("report state", { transactional { report.state.name } }) { it == XdReportState.READY.name }
        val data = transactional { getReportsDataMapper().read(report) } as ColumnsDataJson
        // Column display names map to column sizes; with no query or projects set on the report,
        // Demo counts 5 issues and Support 2.
        assertEquals(mapOf("Demo" to 5, "Support" to 2), data.columns.associate { it.displayName to it.size.toInt() })
    }
}
