// Stand-in of the YouTrack host for the reports module: the work calendar under its older charisma name (delegates to jetbrains.youtrack.api.timeTracking).
package jetbrains.charisma.timeTracking

import jetbrains.youtrack.api.timeTracking.timeTrackingProvider as provider

class TimeTrackingProvider {
    fun getMinutesPerDay(): Int = provider.minutesPerDay

    fun getDaysAWeek(): Int = provider.daysAWeek
}

val timeTrackingProvider = TimeTrackingProvider()
