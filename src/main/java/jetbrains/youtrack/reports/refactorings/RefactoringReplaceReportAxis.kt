/*
 * Migrates legacy MatrixReportAxis and EventTransitionReportAxis entities into XdReportAxis
 * entities, then drops both legacy entity types. apply runs in a fixed order: it first deletes
 * every existing ReportAxis, then converts the matrix axes, then the transition axes, and calls
 * markApplied last. Each pass resolves report links through findReport and flushes every 100
 * entities and again before its type is deleted. A legacy axis with no field prototype, no
 * non-empty presentation and no board produces no axis; its reports are deleted instead.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.transition.XdAbstractTransitionReport
import kotlinx.dnq.session
import kotlinx.dnq.toXd
import mu.KLogging

class RefactoringReplaceReportAxis : XdRefactoring() {
    public override fun apply() {
        logger.info { "Cleaning up 'ReportAxis' to be sure there is no trash here." }
        // Emptying ReportAxis first means axes left by an earlier partial run do not sit beside
        // the ones created below.
        transientEntityStore.session.getAll("ReportAxis").forEach { it.delete() }
        flush()

        logger.info { "staring migration 'MatrixReportAxis' into 'ReportAxis'" }
        var count = 0
        transientEntityStore.session.getAll("MatrixReportAxis").forEach {
            val xReport = it.findReport<XdReport<*>>("asXReport")
            val yReport = it.findReport<XdReport<*>>("asYReport")
            // The legacy entity is still counted and deleted further down, so an axis whose
            // reports are both missing or unresolvable simply disappears.
            if (xReport == null && yReport == null) {
                logger.warn { "skipping $it because referenced reports are nulls" }
            } else {
                val customFieldPrototype = it.getLink("customFieldPrototype")?.toXd<XdCustomFieldPrototype>()
                // The property is read under the key exactly as it is stored; a null or empty
                // value counts as absent in the check below.
                val fieldPresentation = it.getProperty("predefindFieldPresentation") as String?
                val board = it.getLink("board")
                // Any one source is enough to keep the axis, e.g. a board with no prototype and no
                // presentation.
                if (customFieldPrototype == null && fieldPresentation.isNullOrEmpty() && board == null) {
                    logger.warn { "entity $it represents invalid axis. Deleting target reports." }
                    xReport?.delete()
                    yReport?.delete()
                } else {
                    val newAxis = XdReportAxis.new {
                        this.customFieldPrototype = customFieldPrototype
                        predefinedFieldPresentation = fieldPresentation
                        this.board = board?.toXd()
                    }

                    if (xReport != null) {
                        // If both links resolve, the same new axis is shared by the x and y
                        // reports; x reports of other types keep no link to it.
                        when (xReport) {
                            is XdFlatDistributionReport -> xReport.xReportAxis = newAxis
                            is XdMatrixReport -> xReport.xReportAxis = newAxis
                        }
                    }
                    if (yReport != null) {
                        // Only matrix reports carry a y axis, so a y link to any other report type
                        // is ignored.
                        when (yReport) {
                            is XdMatrixReport -> yReport.yReportAxis = newAxis
                        }
                    }
                }
            }
            // Counting and deletion happen on every branch, including skipped and invalid axes.
            count++
            it.delete()
            // Flushes in batches, e.g. after the 100th, 200th and so on entity.
            if (count % 100 == 0) {
                flush()
                logger.info { "processed $count MatrixReportAxises" }
            }
        }

        // This flush covers the last batch of fewer than 100 before the type is removed.
        flush()
        logger.info { "processed $count MatrixReportAxises" }
        logger.info { "deleting entity type 'MatrixReportAxis'" }
        transientEntityStore.deleteEntityTypeRefactoring("MatrixReportAxis")
        // Reset so the transition pass logs its own totals.
        count = 0

        logger.info { "staring migration 'EventTransitionReportAxis' into 'ReportAxis'" }
        transientEntityStore.session.getAll("EventTransitionReportAxis").forEach {
            val report = it.findReport<XdAbstractTransitionReport>("report")
            if (report == null) {
                logger.warn { "skipping $it because referenced report is null" }
            } else {
                val customFieldPrototype = it.getLink("customFieldPrototype")?.toXd<XdCustomFieldPrototype>()
                val fieldPresentation = it.getProperty("predefindFieldPresentation") as String?
                val board = it.getLink("board")
                if (customFieldPrototype == null && fieldPresentation.isNullOrEmpty() && board == null) {
                    logger.warn { "entity $it represents invalid axis. Deleting target report." }
                    report.delete()
                } else {
                    val newAxis = XdReportAxis.new {
                        this.customFieldPrototype = customFieldPrototype
                        predefinedFieldPresentation = fieldPresentation
                        this.board = board?.toXd()
                    }
                    // Transition reports take the new axis as their only x axis.
                    report.xAxis = newAxis
                }
            }
            it.delete()
            count++
            if (count % 100 == 0) {
                flush()
                logger.info { "processed $count EventTransitionReportAxises" }
            }
        }

        flush()
        logger.info { "processed $count EventTransitionReportAxises" }
        logger.info { "deleting entity type 'EventTransitionReportAxis'" }
        transientEntityStore.deleteEntityTypeRefactoring("EventTransitionReportAxis")
        // Reached only after both legacy types have been removed.
        markApplied()
    }

    // A link that cannot be resolved is logged and treated as a missing report
    @Suppress("UNCHECKED_CAST")
    private fun <T : XdReport<*>> Entity.findReport(linkName: String): T? =
            try {
                // Any exception from resolving the link is caught, logged, and yields null, so one
                // broken link never aborts the migration.
                getLink(linkName)?.toXd<XdReport<*>>()
            } catch (e: Exception) {
                logger.warn { "Could not find report for axis $this, due to ${e.message}, axis report will be treated as null" }
                null
            } as T?


    companion object : KLogging() {

    }

}
