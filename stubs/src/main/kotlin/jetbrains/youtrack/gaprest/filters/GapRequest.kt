// Stand-in of the YouTrack host for the reports module: the HTTP request being served, for the gap resources.
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest

/** Set by the host's request filter for the time of one request. */
object CurrentRequest {
    private val current = ThreadLocal<HttpServletRequest?>()

    fun get(): HttpServletRequest? = current.get()

    fun <T> with(request: HttpServletRequest, block: () -> T): T {
        current.set(request)
        try {
            return block()
        } finally {
            current.remove()
        }
    }
}

/** The request when it is one of the gap resources (under `/api`), else null. */
@JvmName("currentGapRequest")
fun getGapRequest(): HttpServletRequest? = CurrentRequest.get()?.takeIf { it.servletPath == "/api" }

val gapRequest: HttpServletRequest? get() = getGapRequest()
