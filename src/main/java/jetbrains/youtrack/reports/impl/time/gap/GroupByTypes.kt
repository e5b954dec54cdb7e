/*
 * Exposes a stored time-report group type as an enum entity, with its required enum constant name
 * as id and its localized name as presentation.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType

open class GroupByTypes : EnumXdEntity() {
    override val xdEntity: XdTimeReportGroupType by entityDelegate()

    override val id: String get() = getRequiredProperty<String>(enumConstantName)
    open val presentation: String get() = xdEntity.localizedName
}
