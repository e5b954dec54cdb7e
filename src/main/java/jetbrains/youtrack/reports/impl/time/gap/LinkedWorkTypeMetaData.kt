/*
 * Wraps a linked work type's JSON as read-only metadata with its name and id, and keeps the
 * wrapped object out of serialization.
 */
package jetbrains.youtrack.reports.impl.time.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.reports.impl.time.LinkedWorkTypeMetaJson

open class LinkedWorkTypeMetaData(@field:JsonIgnore val workType: LinkedWorkTypeMetaJson) : DelegateProvider<LinkedWorkTypeMetaData>() {
    override val id = "work_type_meta"

    open val name by readOnlyDelegate { workType.name }
    open val workTypeId by readOnlyDelegate { workType.id }

    /**
     * Any caller can read it, because no permission check is made.
     */
    override fun isAccessible() = true
}
