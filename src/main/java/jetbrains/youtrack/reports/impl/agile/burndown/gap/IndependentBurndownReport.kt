/*
 * A burndown report stored as its own entity, adding a time range and two estimation custom-field
 * links to the shared burndown behaviour. Its updateFrom first runs the base update, then copies
 * the range and both field links from the incoming entity.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.agile.burndown.XdIndependentBurndownReport
import jetbrains.youtrack.reports.impl.gap.ranges.AbstractTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.TimeRangeLinkDelegate

open class IndependentBurndownReport : AbstractBurndownReport() {
  override val xdEntity: XdIndependentBurndownReport by entityDelegate()

  var range: AbstractTimeRange? by nullableDelegate { TimeRangeLinkDelegate<IndependentBurndownReport>() }

  /**
   * Stored under the entity link named estimationPrototype, not customField.
   */
  var customField: CustomField? by this.directed(CustomField::class.java).by("estimationPrototype")

  var remainingEstimationPrototype: CustomField? by
    this.directed(CustomField::class.java).by("remainingEstimationPrototype")

  override val data: BurndownReportData?
    get() {
      return super.data
    }

  override fun updateFrom(that: Entity) {
    super<AbstractBurndownReport>.updateFrom(that)

    // The range is copied through apply with a getter on the source, while both field links go
    // through applyLink.
    apply(that, IndependentBurndownReport::range) { it.range }

    applyLink(that, IndependentBurndownReport::customField)
    applyLink(that, IndependentBurndownReport::remainingEstimationPrototype)
  }
}
