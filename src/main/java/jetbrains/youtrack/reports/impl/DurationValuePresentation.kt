/*
 * Presents a duration as its raw Int and as text fully formatted by periodValueService. Both
 * getters throw NullPointerException when built with the default null value.
 */
package jetbrains.youtrack.reports.impl

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.toTimePeriod

open class DurationValuePresentation(@JsonIgnore private val _value: Int? = null) : ValuePresentation() {
    override fun getValue() = _value!!
    override fun getPresentation() = periodValueService.fullFormat(_value!!.toTimePeriod())
}
