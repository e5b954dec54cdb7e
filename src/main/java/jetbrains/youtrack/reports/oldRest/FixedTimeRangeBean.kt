/*
 * Jackson bean for a time range whose from and to are each optional and null by default.
 */
package jetbrains.youtrack.reports.oldRest

import com.fasterxml.jackson.annotation.JsonProperty

data class FixedTimeRangeBean(@JsonProperty("from") var from: Long? = null,
                              @JsonProperty("to") var to: Long? = null)
