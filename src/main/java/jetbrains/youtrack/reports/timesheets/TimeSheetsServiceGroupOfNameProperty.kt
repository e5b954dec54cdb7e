/*
 * Returns a field value's name, or an empty string when it has none.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.api.parser.IFieldValue

object TimeSheetsServiceGroupOfNameProperty : (IFieldValue<*>) -> CharSequence {
    override fun invoke(it: IFieldValue<*>): CharSequence {
        return it.name ?: ""
    }
}
