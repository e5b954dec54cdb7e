/*
 * Exposes an agile board's report settings as a REST entity backed by an XdAgileReportSettings
 * record: the report subquery, the filter type, the burndown Y axis, the burndown opt-out flag and
 * two estimation custom fields. Read and write permission come from the agile the settings belong
 * to. An incoming entity is merged by copying the scalar properties first and the enum and
 * custom-field references after them.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.agile.settings.Agile
import jetbrains.youtrack.agile.settings.AgileExtension
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import kotlin.reflect.KMutableProperty1

class AgileReportSettings : DatabaseEntity(), AgileExtension {

  companion object {
    /**
     * Only plain scalar properties go here; updateFrom copies each one with apply, so a new scalar
     * property is only updated from requests once it is added to this list.
     */
    private val simpleProperties : List<KMutableProperty1<AgileReportSettings, *>> = listOf(
      AgileReportSettings::subQuery,
      AgileReportSettings::doNotUseBurndown
    )
  }

  override val xdEntity: XdAgileReportSettings by entityDelegate()

  var subQuery: String? by string()

  var filterType: AgileReportFilterType? by directed_enum(AgileReportFilterType::class.java)

  var yaxis: BurndownYAxis? by directed_enum(BurndownYAxis::class.java).by("yAxis")

  var doNotUseBurndown: Boolean by boolean()

  var estimationBurndownField: CustomField? by directed(CustomField::class.java).by("estimationBurndownPrototype")

  var originalEstimationBurndownFields: CustomField? by directed(CustomField::class.java).by("originalEstimationBurndownPrototype")

  /**
   * Rebuilt on every read from the backing entity's agile link, so access checks always follow the
   * agile the entity currently points to.
   */
  private val agile: Agile
    get() = XodusDatabase.wrap(Agile::class.java, this.xdEntity.agile.entity)

  override fun isAccessible(): Boolean = agile.canAccess()

  override fun canUpdate(): Boolean = agile.canUpdate()

  /**
   * Enum and custom-field properties are not in simpleProperties and are copied one by one with
   * applyLink, so a new reference property needs its own line here.
   */
  override fun updateFrom(that: Entity) {
    super.updateFrom(that)
    simpleProperties.forEach { property -> apply(that, property) }

    applyLink(that, AgileReportSettings::estimationBurndownField)
    applyLink(that, AgileReportSettings::filterType)
    applyLink(that, AgileReportSettings::yaxis)
    applyLink(that, AgileReportSettings::originalEstimationBurndownFields)
  }
}
