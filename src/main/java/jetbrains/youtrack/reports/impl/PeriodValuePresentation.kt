/*
 * Holds an Int period and formats it with periodValueService.format. Both getters throw
 * NullPointerException when no value was given.
 */
package jetbrains.youtrack.reports.impl

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.timetracking.periodValueService

open class PeriodValuePresentation(@JsonIgnore private val _value: Int? = null) : ValuePresentation() {
    override fun getValue() = _value!!
    override fun getPresentation() = periodValueService.format(_value!!)
}
