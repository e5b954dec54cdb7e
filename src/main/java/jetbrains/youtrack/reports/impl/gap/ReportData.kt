package jetbrains.youtrack.reports.impl.gap

import jetbrains.gap.resource.metadata.DelegateProvider

abstract class ReportData : DelegateProvider<ReportData>() {

    protected val isAccessible: Boolean
        get() = true
}
