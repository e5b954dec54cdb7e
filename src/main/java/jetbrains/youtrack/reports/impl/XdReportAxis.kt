/*
 * Defines a transient report axis whose field comes from one of four sources: a predefined field
 * presentation, a custom field prototype, a board link or an issue link id. The field property
 * reads and writes these sources through the shared filterFieldSupport bean, naming each one by
 * its stored DB name. A flush is rejected if all four sources are null.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.reports.XdFieldProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

open class XdReportAxis(entity: Entity) : XdFieldProvider(entity) {
    companion object : XdNaturalEntityType<XdReportAxis>("ReportAxis", TransientStoreContainer) {
        const val BOARD_LINK: String = "board"
    }

    /**
     * When the linked board is deleted, this axis is deleted as well, so no axis keeps a dangling
     * board link.
     */
    var board: XdAgile? by xdLink0_1(XdAgile, onTargetDelete = OnDeletePolicy.CASCADE)

    var issueLinkId: String? by xdStringProp()

    override fun beforeFlush() {
        super.beforeFlush()
        if (predefinedFieldPresentation == null && customFieldPrototype == null && board == null && issueLinkId == null) {
            // Both branches raise the same localized message, but only the branch for a live axis
            // passes the entity to userFriendlyFail.
            if (isRemoved) {
                userFriendlyFail(localizer.localizedMsg("MatrixReportAxis.Axis_field_is_required"))
            } else {
                userFriendlyFail(localizer.localizedMsg("MatrixReportAxis.Axis_field_is_required"), this)
            }
        }
    }

    // The field is resolved from whichever of the four source properties is set
    var field: IField?
        get() {
            // getDBName gives the stored name behind each delegate, so the lookup reads the same
            // properties as the typed accessors.
            val predefinedDbName = XdReportAxis::predefinedFieldPresentation.getDBName()
            val customFieldDbName = XdReportAxis::customFieldPrototype.getDBName()
            val boardDbName = XdReportAxis::board.getDBName()
            val issueLinkDbName = XdReportAxis::issueLinkId.getDBName()

            return filterFieldSupport.find(entity, predefinedDbName, customFieldDbName, boardDbName, issueLinkDbName, null)
        }
        set(value) {
            val predefinedDbName = XdReportAxis::predefinedFieldPresentation.getDBName()
            val customFieldDbName = XdReportAxis::customFieldPrototype.getDBName()
            val boardDbName = XdReportAxis::board.getDBName()
            val issueLinkDbName = XdReportAxis::issueLinkId.getDBName()

            // The setter passes the same four names in the same order as the getter, with the same
            // trailing null, so reads and writes reach the same slots.
            filterFieldSupport.setField(entity, value, predefinedDbName, customFieldDbName, boardDbName, issueLinkDbName, null)
        }
}

/**
 * The bean is fetched from ServiceLocator on every access and is not cached. A bean of another
 * type makes the cast throw ClassCastException.
 */
val filterFieldSupport: FilterFieldSupport
    get() = ServiceLocator.getBean("filterFieldSupport") as FilterFieldSupport
