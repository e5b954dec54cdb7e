/*
 * Models a project-specific group of an elka report, tying a project and its owning report to a
 * presentation string and the query list inherited from the base group settings type.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp
import kotlin.reflect.KProperty1

class XdElkaProjectGroupSettings(entity: Entity) : XdElkaGroupSettings(entity) {
    companion object : XdNaturalEntityType<XdElkaProjectGroupSettings>("CustomDistributionProjectGroupSettings", TransientStoreContainer) {
        // one group per project within a report
        override val compositeIndices: List<List<KProperty1<XdElkaProjectGroupSettings, *>>>
            get() = listOf(listOf(
                    XdElkaProjectGroupSettings::project,
                    XdElkaProjectGroupSettings::report
            ))
    }

    var presentation by xdStringProp()
    /**
     * Required; deleting the project deletes this group, and the composite index rejects a second
     * group with the same project and report.
     */
    var project by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Opposite end of the report's projectGroups link: deleting the report cascades to its project
     * groups, while deleting a group still attached to a report fails.
     */
    var report by xdLink1<XdElkaProjectGroupSettings, XdElkaReport>(XdElkaReport::projectGroups, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.CASCADE)
}
