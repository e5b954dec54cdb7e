package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.youtrack.spring.runtime.ServiceLocator

val filterFieldSupport: FilterFieldSupport
    get() = ServiceLocator.getBean("filterFieldSupport") as FilterFieldSupport
