/*
 * Pairs a work type name with the time spent on it and formats the raw Int duration once, at
 * construction.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.timetracking.toTimePeriod

@XmlRootElement(name = "line")
@XmlType(name = "WorkTypeDuration")
class WorkTypeDuration(@XmlAttribute(name = "workType") val workType: String,
                       duration: Int) {
    /**
     * Only this formatted string is kept, because the raw duration is a plain constructor
     * parameter and never becomes a field.
     */
    @XmlAttribute(name = "timeSpent")
    val timeSpent = duration.toTimePeriod().toPeriodPresentation()
}
