package jetbrains.youtrack.reports.impl.time

data class GroupMetaJson(val key: String,
                         val linkedIssue: LinkedIssueMetaJson?,
                         val linkedUser: LinkedUserMetaJson?,
                         val linkedWorkType: LinkedWorkTypeMetaJson?,
                         val linkedWorkItemAttribute: LinkedWorkItemAttributeMetaJson?)
