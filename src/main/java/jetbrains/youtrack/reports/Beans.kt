/*
 * Top-level accessors that look up report beans in ServiceLocator by name on every call and cast
 * them with as, so nothing is cached here and a bean of another type fails with ClassCastException
 * at the call site.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.spring.runtime.ServiceLocator

val reportTypeMapping: ReportTypeMapping
  get() = ServiceLocator.getBean("reportTypeMapping") as ReportTypeMapping

val reportsService: ReportsService
  get() = ServiceLocator.getBean("reportsService") as ReportsService

// The property's getter takes the JVM name getReportsService
@JvmName("reportsServiceBean")
fun getReportsService(): ReportsService = reportsService

val reportsCalculationService: ReportsCalculationService
  get() = ServiceLocator.getBean("reportsCalculationService") as ReportsCalculationService

/**
 * These two are plain functions rather than properties, so Java callers use these names directly.
 */
fun getReportsCalculationExecutor(): ReportsCalculationExecutor {
  return ServiceLocator.getBean("reportsCalculationExecutor") as ReportsCalculationExecutor
}

fun getReportsDataMapper(): ReportsDataMapper {
  return ServiceLocator.getBean("reportsDataMapper") as ReportsDataMapper
}
