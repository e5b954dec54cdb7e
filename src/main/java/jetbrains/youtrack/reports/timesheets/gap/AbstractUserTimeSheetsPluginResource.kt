/*
 * Builds a timesheets sub-resource for a user of type T, wrapping that user together with this
 * resource and its Spring-injected service.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.reports.timesheets.TimeSheetsService
import org.springframework.beans.factory.annotation.Autowired

abstract class AbstractUserTimeSheetsPluginResource<T : User> {

    /**
     * Reading this before Spring injects it throws UninitializedPropertyAccessException.
     */
    @Autowired
    lateinit var timeSheetsService: TimeSheetsService

    val path: String = "timesheets"

    /**
     * A new wrapper is made on each call.
     */
    fun invoke(item: T): Any {
        return AbstractUserTimeSheetsPluginResourceInvokeTimeSheetsResource(item, this)
    }

}
