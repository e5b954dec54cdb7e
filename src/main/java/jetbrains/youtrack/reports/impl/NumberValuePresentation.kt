/*
 * Holds a number together with its ready-made text form. Each getter throws NullPointerException
 * if its constructor argument was left null.
 */
package jetbrains.youtrack.reports.impl

import com.fasterxml.jackson.annotation.JsonIgnore

open class NumberValuePresentation(@JsonIgnore private val _value: Number? = null,
                                   @JsonIgnore private val _presentation: String? = null) : ValuePresentation() {
    override fun getValue() = _value!!
    override fun getPresentation() = _presentation!!

}
