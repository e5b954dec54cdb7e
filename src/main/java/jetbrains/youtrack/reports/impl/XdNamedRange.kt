/*
 * Exposes six predefined named date ranges as typed entity wrappers, each obtained from the
 * matching NamedRangeImpl constant and converted with toXd.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.persistent.NamedRangeImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

class XdNamedRange(entity: Entity) : XdEntity(entity) {
    
    companion object: XdLegacyEntityType<NamedRangeImpl, XdNamedRange>() {
        /**
         * These are getters with no backing field, so each access repeats the lookup and
         * conversion instead of caching one wrapper.
         */
        val THIS_WEEK: XdNamedRange
            get() = NamedRangeImpl.THIS_WEEK.get().toXd()
        
        val THIS_MONTH: XdNamedRange
            get() = NamedRangeImpl.THIS_MONTH.get().toXd()
        
        val THIS_YEAR: XdNamedRange
            get() = NamedRangeImpl.THIS_YEAR.get().toXd()
        
        val LAST_WEEK: XdNamedRange
            get() = NamedRangeImpl.LAST_WEEK.get().toXd()
        
        val LAST_MONTH: XdNamedRange
            get() = NamedRangeImpl.LAST_MONTH.get().toXd()
        
        val LAST_YEAR: XdNamedRange
            get() = NamedRangeImpl.LAST_YEAR.get().toXd()
    }
}
