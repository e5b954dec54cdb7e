/*
 * Turns a burndown report and its computed data into a JAXB bean. The bean holds the labels, the
 * ideal, remaining and spent series as time-value points, the sprint end, the time zone and the
 * last calculation time. The y-axis descriptor depends on the type of the report's original
 * estimation field. Every value is copied in init, so the bean is a fixed snapshot.
 */
package jetbrains.youtrack.reports.oldRest

import java.util.TimeZone

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.youtrack.reports.impl.agile.burndown.BurndownReportDataJson
import jetbrains.youtrack.reports.impl.agile.burndown.XdBurndownReport

@XmlRootElement(name = "burndown")
@XmlType(name = "BurndownDataBean")
internal class BurndownDataBean(private val report: XdBurndownReport, data: BurndownReportDataJson) : ReportDataBean(report) {
    @XmlElement(name = "xlabel")
    val xlabel: String

    @XmlElement(name = "ylabel")
    val ylabel: String

    @XmlElement(name = "yaxisType")
    val yaxisType: AxisTypeBean?

    @XmlElement(name = "idealBurndown")
    val idealBurndown: List<BurndownPoint>

    @XmlElement(name = "remainingEstimation")
    val remainingEstimation: List<BurndownPoint>

    @XmlElement(name = "cumulativeSpentTime")
    val cumulativeSpentTime: List<BurndownPoint>

    @XmlElement(name = "sprintFinish")
    val sprintFinish: String

    @XmlElement(name = "timezone")
    val timezone: TimeZone

    @XmlElement(name = "remainingEffortPresentation")
    val remainingEffortPresentation: String

    @XmlElement(name = "lastCalculatedDate")
    val lastCalculatedDate: Long?

    private val axisTypeBean: AxisTypeBean?
        get() {
            // Recomputed on each access. A period-typed field gets the richer AxisPeriodTypeBean,
            // and any other type gets a plain bean with its type name. With no estimation field,
            // the axis is null.
            val estimationPrototype = report.originalEstimationPrototype
            if (estimationPrototype != null) {
                return if (estimationPrototype.type == periodFieldType) AxisPeriodTypeBean() else AxisTypeBean(estimationPrototype.typeName)
            }
            return null
        }

    /**
     * data.convert pairs each value with its time label. Each value is then narrowed from Double
     * to Float for output.
     */
    private fun convert(values: List<Double>, data: BurndownReportDataJson): List<BurndownPoint> {
        return data.convert(values).map{ BurndownPoint(it.first, it.second.toFloat()) }
    }

    init {
        this.xlabel = data.xlabel
        this.ylabel = data.ylabel
        // This reads report, which works because the constructor property is assigned before init
        // runs.
        this.yaxisType = axisTypeBean

        idealBurndown = convert(data.ideal, data)
        remainingEstimation = convert(data.remain, data)
        // A missing spent series becomes an empty list rather than null.
        cumulativeSpentTime = data.spent?.let { convert(it, data) } ?: emptyList()

        sprintFinish = data.convert(data.dueDate)
        timezone = data.findZone().toTimeZone()

        // Uses the same estimation prototype as the axis, which may be null here.
        remainingEffortPresentation = data.getRemainingEffortPresentation(report.originalEstimationPrototype)
        lastCalculatedDate = report.lastCalculated
    }
}
