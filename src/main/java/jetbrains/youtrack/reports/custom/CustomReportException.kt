/*
 * A localized logic error for custom reports. The constructors build a LocalizationObject from a
 * message id and its arguments, and can also keep the causing exception.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.youtrack.core.l10n.Localization
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException

class CustomReportException : LocalizedLogicException {
    constructor(l10n: Localization, e: Exception?) : super(l10n, e)
    /**
     * This form attaches no cause.
     */
    constructor(id: String, vararg args: String) : this(LocalizationObject(id, *args), null)
    constructor(e: Exception?, id: String, vararg args: String) : this(LocalizationObject(id, *args), e)
}
