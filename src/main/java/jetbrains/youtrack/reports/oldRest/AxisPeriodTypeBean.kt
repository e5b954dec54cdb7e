/*
 * Describes a period-typed chart axis for XML output. It adds the time-tracking day and week
 * lengths and the localized unit labels to the base axis name, so a client can format durations.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.timeTracking.timeTrackingProvider
import jetbrains.youtrack.api.l10n.localizer

@XmlRootElement(name = "axisType")
@XmlType(name = "AxisPeriodTypeBean")
internal class AxisPeriodTypeBean : AxisTypeBean(periodFieldType.name) {
    @XmlElement(name = "hoursADay")
    val hoursADay: Int

    @XmlElement(name = "daysAWeek")
    val daysAWeek: Int

    @XmlElement(name = "w")
    val w: String

    @XmlElement(name = "d")
    val d: String

    @XmlElement(name = "h")
    val h: String

    @XmlElement(name = "m")
    val m: String

    /**
     * Settings and labels are read once, when the bean is built, so later changes to them don't
     * affect an existing instance.
     */
    init {
        // Integer division drops partial hours: 480 minutes gives 8, and 450 gives 7.
        hoursADay = timeTrackingProvider.getMinutesPerDay() / 60
        daysAWeek = timeTrackingProvider.getDaysAWeek()

        w = localizer.localizedMsg("TimeTracking.w")
        d = localizer.localizedMsg("TimeTracking.d")
        h = localizer.localizedMsg("TimeTracking.h")
        m = localizer.localizedMsg("TimeTracking.m")
    }
}
