// Stand-in of the YouTrack host for the reports module: the signed-in user as the gap class `/api/users/me` gives.
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.user.User

open class Me : User()
