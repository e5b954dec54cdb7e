/*
 * Defines the fixed ways a time report can group work items, stored as enum entities in the
 * transient store, each carrying a localization key. Each enumField initializer writes its key
 * only when the stored one differs, which avoids an unneeded write. localizedName resolves the key
 * through the localizer.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.xdStringProp

class XdTimeReportGroupType(entity: Entity) : XdEnumEntity(entity) {

  companion object : XdEnumEntityType<XdTimeReportGroupType>("GroupByTypes", TransientStoreContainer) {
    val WORK_TYPE by enumField { if (localizationId != wtLocalizationId) localizationId = wtLocalizationId }
    val WORK_AUTHOR by enumField { if (localizationId != waLocalizationId) localizationId = waLocalizationId }
    val WORK_AUTHOR_AND_DATE by enumField { if (localizationId != wadLocalizationId) localizationId = wadLocalizationId }
    val PARENT_ISSUE by enumField { if (localizationId != piLocalizationId) localizationId = piLocalizationId }

    /**
     * Being const, these keys are inlined at compile time, so declaring them after the enumField
     * lambdas that read them is fine.
     */
    private const val wtLocalizationId = "youtrack.reports.time.group_by.work_type"
    private const val waLocalizationId = "youtrack.reports.time.group_by.work_author"
    private const val wadLocalizationId = "youtrack.reports.time.group_by.work_author_and_date"
    private const val piLocalizationId = "youtrack.reports.time.group_by.parent_issue"

  }

  /**
   * When this is null, localizedName falls back to the entity's raw enum name instead of a
   * translated message.
   */
  internal var localizationId: String? by xdStringProp()

  val localizedName: String
    get() = localizationId?.let { localizer.localizedMsg(it) } ?: name
}
