// Stand-in of the YouTrack host for the reports module: message containers whose messages are read as `Message()`.
package jetbrains.youtrack.api.l10n

import kotlin.properties.ReadOnlyProperty

interface LocalizationMessagesContainer

fun localize0(key: String): ReadOnlyProperty<Any?, () -> String> = ReadOnlyProperty { _, _ -> { localizer.localizedMsg(key) } }
