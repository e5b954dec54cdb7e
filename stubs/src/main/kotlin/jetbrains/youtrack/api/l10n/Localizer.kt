// Stand-in of the YouTrack host for the reports module: the localizer under its api name (delegates to core.l10n).
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.ILocalizer

val localizer: ILocalizer get() = jetbrains.youtrack.core.l10n.localizer
