/*
 * Abstract report data base where isAccessible returns true unless overridden.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.gap.resource.metadata.DelegateProvider

abstract class ReportData : DelegateProvider<ReportData>() {

    override fun isAccessible(): Boolean = true
}
