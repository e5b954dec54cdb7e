package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.api.parser.IFieldValue

object TimeSheetsServiceGroupOfClosure : (IFieldValue<*>) -> CharSequence {
    override fun invoke(it: IFieldValue<*>): CharSequence {
        return it.name ?: ""
    }
}
