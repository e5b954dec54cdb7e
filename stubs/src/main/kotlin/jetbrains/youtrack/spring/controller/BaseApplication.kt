// Stand-in of the YouTrack host for the reports module: the request being served.
package jetbrains.youtrack.spring.controller

import javax.servlet.http.HttpServletRequest
import jetbrains.youtrack.gaprest.filters.CurrentRequest

object BaseApplication {
    fun getRequest(): HttpServletRequest? = CurrentRequest.get()

    fun getNotNullRequest(): HttpServletRequest = getRequest() ?: throw IllegalStateException("No request is being served")
}
