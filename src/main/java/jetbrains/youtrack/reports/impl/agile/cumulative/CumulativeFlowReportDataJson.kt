/*
 * Carries the chart payload of a cumulative flow report: sample rows, the covered time range,
 * column names and colours, axis labels and time zone.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.reports.impl.agile.TimeConverting

/**
 * valueType defaults to "int" and is the only mutable property.
 */
data class CumulativeFlowReportDataJson(
        var valueType: String = "int",
        val samples: List<List<String>>,
        override val from: Long,
        val till: Long,
        val columnNames: List<String>,
        val columnColors: List<IndexedPallet>,
        val xlabel: String,
        val ylabel: String,
        override val zoneId: String
) : TimeConverting
