/*
 * Lists every loaded report pluggable object sorted by name, and skips other kinds of pluggable
 * objects.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.youtrack.scripts.model.loadedPluggableObjectsLocal

/**
 * Because this is a getter, the list is rebuilt from the loaded objects on every read.
 */
val allAvailableCustomReports
    get() = loadedPluggableObjectsLocal
            .scriptingObjects
            .values
            .map { it.pluggableObject }
            .filterIsInstance<ReportPluggableObject>()
            .sortedBy { it.name }
