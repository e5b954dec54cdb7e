/*
 * Mirrors the persistent XdIssueReportSortOrder constants as a plain enum. Each constant returns
 * its matching persistent entity, and fromEntity maps an entity back to its constant.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder

enum class IssueReportSortOrder {
    COUNT_INDEX_ASC {
        override fun getEnumConst(): Entity = XdIssueReportSortOrder.COUNT_INDEX_ASC.entity
    },
    COUNT_INDEX_DESC {
        override fun getEnumConst(): Entity = XdIssueReportSortOrder.COUNT_INDEX_DESC.entity
    },
    DISPLAY_NAME_ASC {
        override fun getEnumConst(): Entity = XdIssueReportSortOrder.DISPLAY_NAME_ASC.entity
    },
    DISPLAY_NAME_DESC {
        override fun getEnumConst(): Entity = XdIssueReportSortOrder.DISPLAY_NAME_DESC.entity
    };

    abstract fun getEnumConst(): Entity

    companion object {
        /**
         * Compares the entity with each constant's entity in turn and throws
         * NoSuchElementException when none matches.
         */
        fun fromEntity(entity: Entity) = values().first { it.getEnumConst() == entity }
    }
}
