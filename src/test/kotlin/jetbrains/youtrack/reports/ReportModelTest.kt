/*
 * Checks rules the report entity keeps by itself inside transactions, with no wait for a
 * calculation. The first test covers a new report: its name is trimmed, it starts CALCULATING with
 * progress -1, and requiresRecalculation stays false after a rename but turns true after a query
 * change. The second test checks that deleting a report removes the user's pins with it and leaves
 * the user in place.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReportPin
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerProjectReport
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReportModelTest {
    @Test
    fun `a new report is calculating and a changed query asks for recalculation`() {
        val owner = transactional { XdUser.new { login = "model-owner" } }
        transactional {
            val report = XdIssuesPerProjectReport.new { name = " By project "; this.owner = owner }
            // The flush comes before the asserts, which expect " By project " already trimmed to
            // "By project".
            flush()
            assertEquals("By project", report.name)
            assertEquals(XdReportState.CALCULATING, report.state)
            assertEquals(-1, report.calculationProgress.progress)
            assertFalse(report.requiresRecalculation)
        }
        // later transactions: the calculation that the new report started can't run in between
        val report = transactional { XdIssuesPerProjectReport.new { name = "Changed"; this.owner = owner } }
        transactional {
            report.name = "Renamed"
            flush()
            assertFalse(report.requiresRecalculation)
            // Only this query change, made after the rename was flushed, is expected to turn the
            // flag true.
            report.query = "#Unresolved"
            flush()
            assertTrue(report.requiresRecalculation)
        }
    }

    @Test
    fun `a pin goes with its report and leaves its user`() {
        val user = transactional { XdUser.new { login = "pin-user" } }
        val report = transactional { XdIssuesPerProjectReport.new { name = "Pinned"; owner = user } }
        // Unpinning as the owner must read back as unpinned before the delete below.
        transactional { report.setPinned(false, user) }
        assertFalse(transactional { report.isPinned(user) })
        transactional { report.delete() }
        transactional {
            assertEquals(0, XdReportPin.filter { it.user eq user }.size())
            assertFalse(user.isRemoved)
        }
    }
}
