/*
 * Exception for failed report calculations; every constructor only forwards its arguments to the
 * matching Exception constructor.
 */
package jetbrains.youtrack.reports

open class ReportCalculationException : Exception {

    constructor() : super()
    constructor(msg: String) : super(msg)
    constructor(msg: String, cause: Throwable) : super(msg, cause)
    constructor(cause: Throwable) : super(cause)

    constructor(msg: String, cause: Throwable, enableSuppression: Boolean, writableStackTrace: Boolean) :
            super(msg, cause, enableSuppression, writableStackTrace)

    /**
     * Defaults to false; subclasses may override it to return true.
     */
    open fun renderExceptionMessage(): Boolean = false
}
