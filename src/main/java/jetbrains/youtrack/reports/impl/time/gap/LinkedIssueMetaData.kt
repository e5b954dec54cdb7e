/*
 * Gives a read-only, always-accessible view of a linked issue's JSON metadata, exposing its
 * readable id and summary while JsonIgnore keeps the raw JSON out of serialization.
 */
package jetbrains.youtrack.reports.impl.time.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.reports.impl.time.LinkedIssueMetaJson

open class LinkedIssueMetaData(@JsonIgnore val issue: LinkedIssueMetaJson) : DelegateProvider<LinkedIssueMetaData>() {

    override fun isAccessible() = true

    override val id = "issue_meta"

    val idReadable by readOnlyDelegate<String> { issue.idReadable }
    val summary by readOnlyDelegate<String> { issue.summary }
}
