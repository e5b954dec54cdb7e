// Stand-in of the YouTrack host for the reports module: a bad value of one field of a gap entity (answered with 400).
package jetbrains.youtrack.gaprest.exception

import jetbrains.youtrack.core.l10n.localizer

class LocalizedFieldException(
        val field: String,
        val entityClass: Class<*>,
        val value: Any? = null,
        val messageKey: String
) : RuntimeException("${entityClass.simpleName}.$field: ${localizer.localizedMsg(messageKey)}")
