/*
 * Keeps a report's project link in a stored order. Reads come from the report's saved order, and
 * each add also records the new order on the report.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import kotlinx.dnq.toXd

class SortedProjectsIterable<Source: ElkaReport, Target: Project>(
        source: Source,
        name: String,
        entityType: Class<out Target>?) : LinkDatabaseEntities<Source, Target>(source, name, entityType) {

  /**
   * Resolved on first use and then reused for every read and write in this iterable.
   */
  private val xdReport by lazy { source.entity.toXd<XdElkaReport>() }

  // Projects in the order stored on the report
  override val iterable: Iterable<Entity> get() = xdReport.safeOrderedProjects.map { it.entity }

  override fun add(element: Target): Boolean {
    // Snapshot taken before super.add, so a successful add of C to [A, B] stores [A, B, C].
    val oldValue = iterable.toMutableList()
    val result = super.add(element)
    if (result) {
      xdReport.orderedProjects = (oldValue + element.entity).map { it.toXd<XdProject>() }
    }
    return result
  }

  override fun addAll(elements: Collection<Target>): Boolean {
    // super.add runs before the || test, so every element is added even after an earlier one
    // returned true.
    val result = elements.fold(false) { acc, element -> super.add(element) || acc }
    // The stored order becomes exactly the passed elements in their given order, whatever each add
    // returned.
    xdReport.orderedProjects = elements.map { it.entity.toXd<XdProject>() }
    return result
  }
}
