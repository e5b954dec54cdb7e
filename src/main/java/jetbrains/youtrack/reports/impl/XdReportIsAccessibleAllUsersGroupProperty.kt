/*
 * Mutable reference to the Boolean allUsersGroup property of XdUserGroup, so callers can read or
 * set that flag through a property object.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportIsAccessibleAllUsersGroupProperty : MutablePropertyReference1Impl(XdUserGroup::class.java, "allUsersGroup", "getAllUsersGroup()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdUserGroup).allUsersGroup
    }

    /**
     * A null or non-Boolean value throws on the cast before any assignment.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdUserGroup).allUsersGroup = value as Boolean
    }
}
