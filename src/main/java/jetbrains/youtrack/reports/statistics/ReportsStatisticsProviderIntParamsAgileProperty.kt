/*
 * Exposes the agile property of a sprint as a standalone object that delegates every property
 * operation to XdSprint::agile.
 */
package jetbrains.youtrack.reports.statistics

import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdSprint
import kotlin.reflect.KMutableProperty1

internal object ReportsStatisticsProviderIntParamsAgileProperty : KMutableProperty1<XdSprint, XdAgile?> by XdSprint::agile
