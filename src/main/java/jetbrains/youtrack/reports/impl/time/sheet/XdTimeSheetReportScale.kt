/*
 * Defines the time-sheet scales DAY, WEEK and MONTH as enum entities held in a transient store.
 * Each stores a message key that localizedName resolves through the localizer.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.xdStringProp

class XdTimeSheetReportScale(entity: Entity) : XdEnumEntity(entity) {
    @Suppress("unused")
    companion object : XdEnumEntityType<XdTimeSheetReportScale>("TimeSheetReportScale", TransientStoreContainer) {
        /**
         * Each initializer stores that value's localization key when its enum entity is set up.
         */
        val DAY by enumField { localizationId = dayLocalizationId }
        val WEEK by enumField { localizationId = weekLocalizationId }
        val MONTH by enumField { localizationId = monthLocalizationId }

        private const val dayLocalizationId = "youtrack.reports.timeSheet.scale.day"
        private const val weekLocalizationId = "youtrack.reports.timeSheet.scale.week"
        private const val monthLocalizationId = "youtrack.reports.timeSheet.scale.month"

    }

    @Suppress("unused")
    private var localizationId: String? by xdStringProp()

    /**
     * This is null when no key is stored; otherwise the key is passed to localizer.localizedMsg.
     */
    val localizedName get() = localizationId?.let { localizer.localizedMsg(it) }
}
