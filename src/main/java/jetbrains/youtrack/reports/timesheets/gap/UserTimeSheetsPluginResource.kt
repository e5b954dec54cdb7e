/*
 * Binds the generic user time-sheets resource and the plugin resource contract to the User type.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.PluginResource
import org.springframework.stereotype.Component

/**
 * Lets Spring detect and register this class as a bean.
 */
@Component
class UserTimeSheetsPluginResource : AbstractUserTimeSheetsPluginResource<User>(), PluginResource<User>
