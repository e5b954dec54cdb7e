package jetbrains.youtrack.reports

import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.gap.Report

import kotlin.Pair

/**
 * Mapping container is used to describe all entity types to class mappings related to reports.
 */
class ReportMappingContainer(
    val awares: List<Pair<XdReportEntityType<out Any, *>, Class<out Report<*>>>>
) {
    /**
     * Lets a container be built from pairs directly; awares keeps the pairs in the order given.
     */
    constructor(vararg pairs: Pair<XdReportEntityType<out Any, *>, Class<out Report<*>>>) :
        this(pairs.toList())
}
