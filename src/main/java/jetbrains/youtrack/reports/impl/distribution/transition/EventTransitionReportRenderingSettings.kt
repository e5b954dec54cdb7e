/*
 * Registers transition export settings under type "eventTransition" with its display-name key.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import org.springframework.stereotype.Service

@Service
 class EventTransitionReportRenderingSettings : AbstractTransitionReportRenderingSettings("eventTransition", "EventTransitionReport.Display_Name")
