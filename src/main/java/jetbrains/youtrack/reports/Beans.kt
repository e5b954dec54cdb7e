package jetbrains.youtrack.reports

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getReportTypeMapping(): ReportTypeMapping {
  return ServiceLocator.getBean("reportTypeMapping") as ReportTypeMapping
}

fun getReportsService(): ReportsService {
  return ServiceLocator.getBean("reportsService") as ReportsService
}

fun getReportsCalculationService(): ReportsCalculationService {
  return ServiceLocator.getBean("reportsCalculationService") as ReportsCalculationService
}

fun getReportsCalculationExecutor(): ReportsCalculationExecutor {
  return ServiceLocator.getBean("reportsCalculationExecutor") as ReportsCalculationExecutor
}

fun getReportsDataMapper(): ReportsDataMapper {
  return ServiceLocator.getBean("reportsDataMapper") as ReportsDataMapper
}
