/*
 * Defines how an aggregator reads a typed number from an issue, converts it to and from text, adds
 * and subtracts, and gets its starting zero.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface NumberAccessor<T : Number> {
    fun getValue(issue: XdIssue): T
    fun toStr(value: T): String
    fun fromStr(str: String): T
    fun plus(left: T, right: T): T
    fun minus(left: T, right: T): T
    fun zero(): T
}
