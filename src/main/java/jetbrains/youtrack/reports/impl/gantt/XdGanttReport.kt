package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdTimeUnit
import jetbrains.youtrack.timetracking.workTimeSettings

// Period fields are converted via the working minutes per day; numeric fields are scaled by the time unit (days by default).
fun getValueInDays(issue: XdIssue, prototype: XdCustomFieldPrototype?, timeUnit: XdTimeUnit?): Double {
    if (prototype == null) return 0.0
    val type = prototype.type
    val unitAsDays = timeUnit?.asDays() ?: XdTimeUnit.DAY.asDays()
    return when {
        type === periodFieldType -> {
            val value = periodFieldType.getValueInMinutes(issue, prototype as XdAbstractCustomFieldPrototype)
            value?.toDouble()?.div(workTimeSettings.minutesADay) ?: 0.0
        }
        type === integerFieldType -> (prototype.getValue(issue) as Int?)
                ?.let { intNumber -> intNumber.toDouble() * unitAsDays }
                ?: 0.0
        else -> (prototype.getValue(issue) as Double?)
                ?.let { doubleNumber -> doubleNumber * unitAsDays }
                ?: 0.0

    }
}
