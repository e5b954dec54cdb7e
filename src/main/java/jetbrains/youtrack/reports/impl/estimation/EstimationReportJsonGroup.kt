/*
 * One group of an estimation report: name, optional metadata, estimation string and its items.
 */
package jetbrains.youtrack.reports.impl.estimation

import jetbrains.youtrack.reports.impl.time.GroupMetaJson

data class EstimationReportJsonGroup(
                    val name: String,
                    val meta: GroupMetaJson?,
                    val estimation: String,
                    val items: List<EstimationReportJsonItem>
)
