/*
 * Stores a user-defined report whose data is a CustomReportDataJson and ties it to exactly one
 * plugin report configuration.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

/**
 * Specific report type for user defined reports
 */
class XdCustomReport(entity: Entity) : XdReport<CustomReportDataJson>(entity) {
    companion object : XdReportEntityType<CustomReportDataJson, XdCustomReport>("CustomReport")

    /**
     * The used custom fields come straight from the base report.
     */
    override val usedCustomFields: Iterable<XdCustomFieldPrototype>
        get() = super.usedCustomFields

    /**
     * This is a required link, and deleting the configuration also deletes this report through
     * CASCADE.
     */
    var pluginReportConfiguration: XdPluginReportConfiguration by xdLink1(XdPluginReportConfiguration, onTargetDelete = OnDeletePolicy.CASCADE)
}
