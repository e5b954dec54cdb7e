// Stand-in of the YouTrack host for the reports module: an issue as the value of a field (an issue link field).
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface IssueIdFieldValue : IFieldValue<XdIssue> {
    class IssueIdFieldValueImpl(issue: XdIssue) : IssueIdFieldValue {
        override val fieldValue: XdIssue = issue
        override val presentation: String get() = fieldValue.idReadable
        override val name: String get() = fieldValue.idReadable
    }
}
