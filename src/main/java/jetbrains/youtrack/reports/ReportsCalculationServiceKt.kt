/*
 * Reads the cancelling-policy timeout from a system property, defaulting to 300000.
 */
@file:JvmName("ReportsCalculationServiceKt")

package jetbrains.youtrack.reports

private const val DEFAULT_TIMEOUT = 300000L

internal val TIMEOUT: Long
    get() = java.lang.Long.getLong("jetbrains.youtrack.reportCancellingPolicyTimeout", DEFAULT_TIMEOUT)
