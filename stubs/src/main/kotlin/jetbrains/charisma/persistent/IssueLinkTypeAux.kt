// Stand-in of the YouTrack host for the reports module: the predefined issue link types.
package jetbrains.charisma.persistent

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class IssueLinkTypeAux {
    val subtask: XdIssueLinkPrototype? get() = XdIssueLinkPrototype.find("Subtask")
}

val issueLinkTypeAux = IssueLinkTypeAux()
