// Stand-in of the YouTrack host for the reports module: the gap class of issue link types.
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

open class IssueLinkType : DatabaseEntity() {
    override val xdEntity: XdIssueLinkPrototype by entityDelegate()
}
