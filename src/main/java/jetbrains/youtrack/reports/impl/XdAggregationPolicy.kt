package jetbrains.youtrack.reports.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.reports.XdFieldProvider

import kotlinx.dnq.XdNaturalEntityType

// The field whose values a report sums up instead of counting issues
class XdAggregationPolicy(entity: Entity) : XdFieldProvider(entity) {
    companion object : XdNaturalEntityType<XdAggregationPolicy>("AggregationPolicy", TransientStoreContainer)
}
