/*
 * Query cancelling policy that asks to cancel once more than TIMEOUT milliseconds have passed
 * since startTime, and cancels by throwing ProcessingTookTooLongException.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.exception.ProcessingTookTooLongException
import jetbrains.exodus.entitystore.QueryCancellingPolicy

class ReportCalculatorQueryCancellingPolicy : QueryCancellingPolicy {

    var startTime: Long? = null

    /**
     * A null startTime means no cancellation; if TIMEOUT were 500 and startTime 1000, cancelling
     * would begin at 1501.
     */
    override fun needToCancel(): Boolean = startTime?.let { startRequestProcessingTime ->
        System.currentTimeMillis() - startRequestProcessingTime > TIMEOUT
    } ?: false

    override fun doCancel() = throw ProcessingTookTooLongException()
}
