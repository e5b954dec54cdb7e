// Stand-in of the YouTrack host for the reports module: data migrations. The start runs the registered ones once each.
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdRequiredStringProp

/** The name of a migration that was applied. */
class XdAppliedRefactoring(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAppliedRefactoring>("AppliedRefactoring", TransientStoreContainer)

    var name by xdRequiredStringProp()
}

abstract class XdRefactoring {
    open val name: String get() = javaClass.simpleName

    /** Not applied yet. */
    open fun shouldApply(): Boolean = XdAppliedRefactoring.all().asSequence().none { it.name == name }

    abstract fun apply()

    fun markApplied() {
        XdAppliedRefactoring.new { name = this@XdRefactoring.name }
    }
}

/** The migrations of a module, as a Spring bean. */
class RefactoringList {
    var refactorings: List<XdRefactoring> = emptyList()
}

/** Runs the migrations that should apply, each in a transaction of its own, as the host does on an upgrade. */
fun applyRefactorings(lists: Collection<RefactoringList>) = lists.flatMap { it.refactorings }.forEach { refactoring ->
    jetbrains.youtrack.core.transactional { if (refactoring.shouldApply()) refactoring.apply() }
}
