package jetbrains.youtrack.reports

open class InvalidUserDataReportCalculationException : ReportCalculationException {
  constructor() : super()
  constructor(msg: String) : super(msg)
  constructor(msg: String, p1: Throwable) : super(msg, p1)
  constructor(msg: Throwable) : super(msg)
  constructor(msg: String, p1: Throwable, p2: Boolean, p3: Boolean) : super(msg, p1, p2, p3)
}
