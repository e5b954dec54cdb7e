/*
 * Spring configuration that registers one ReportMappingContainer bean. The bean pairs each of four
 * persistent agile report types with a REST-facing class. The four types are independent and
 * sprint-based cumulative flow reports and independent and sprint-based burndown reports.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.reports.ReportMappingContainer
import jetbrains.youtrack.reports.impl.agile.burndown.XdIndependentBurndownReport
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.burndown.gap.IndependentBurndownReport
import jetbrains.youtrack.reports.impl.agile.burndown.gap.SprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdIndependentCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.cumulative.gap.IndependentCumulativeFlowReport
import jetbrains.youtrack.reports.impl.agile.cumulative.gap.SprintBasedCumulativeFlowReport
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class AgileReportsMapping {

  @Bean
  open fun agileReportTypesMapping(): ReportMappingContainer {
    // Each pair maps a persistent report type to the class used for that kind of report. A new
    // agile report type would need its own pair here to have a REST-facing class.
    return ReportMappingContainer(
      XdIndependentCumulativeFlowReport to IndependentCumulativeFlowReport::class.java,
      XdSprintBasedCumulativeFlowReport to SprintBasedCumulativeFlowReport::class.java,
      XdIndependentBurndownReport to IndependentBurndownReport::class.java,
      XdSprintBasedBurndownReport to SprintBasedBurndownReport::class.java
    )
  }

}
