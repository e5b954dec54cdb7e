// Stand-in of the YouTrack host for the reports module: null-safe collection checks.
package jetbrains.charisma.main

fun Collection<*>?.isEmpty(): Boolean = this == null || size == 0

fun Collection<*>?.isNotEmpty(): Boolean = !isEmpty()

/** Whether the items are there and not empty (the host's plain form). */
fun isNotEmpty(items: Iterable<*>?): Boolean = items != null && items.any()
