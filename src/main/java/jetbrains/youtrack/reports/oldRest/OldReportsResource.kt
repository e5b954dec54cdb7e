/*
 * Media type constants for JSON and XML responses, both declaring UTF-8.
 */
package jetbrains.youtrack.reports.oldRest

const val JSON = "application/json;charset=UTF-8"
const val XML = "application/xml;charset=UTF-8"
