// Stand-in of the YouTrack host for the reports module: the access check of REST resources (403 when it fails).
package jetbrains.charisma.persistent.security

import javax.ws.rs.ForbiddenException

fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException()
}
