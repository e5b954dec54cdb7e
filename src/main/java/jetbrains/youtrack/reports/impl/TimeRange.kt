/*
 * An empty marker interface for time range types; it declares no members.
 */
package jetbrains.youtrack.reports.impl

interface TimeRange
