/*
 * A report that can locate a time range returns it, with null meaning no range was found.
 */
package jetbrains.youtrack.reports.impl

interface RangeReport {
    fun findRange(): XdAbstractTimeRange?
}
