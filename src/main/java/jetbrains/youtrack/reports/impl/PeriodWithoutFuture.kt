package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod

// The range's period at now, with no part after now
class PeriodWithoutFuture(range: XdAbstractTimeRange, now: Long) :
        DatePeriod by (range.getRange(now).let { RangeDatePeriod(minOf(it.from, now), minOf(it.to, now)) })
