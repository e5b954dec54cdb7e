// Stand-in of the YouTrack host for the reports module: a feature switched on or off for the whole system.
package jetbrains.charisma.maintenance.featureFlags.base

abstract class GlobalAbstractFeatureFlag(val id: String, private val enabledByDefault: Boolean) {
    /** Set by an administrator; the default until then. */
    var enabled: Boolean? = null

    val isEnabled: Boolean get() = enabled ?: enabledByDefault

    abstract fun isInternal(): Boolean

    abstract fun canBeSwitchedOff(): Boolean

    abstract fun getDisplayedName(): String

    abstract fun getDescription(): String
}
