/*
 * Holds computed matrix report data: x and y columns, a grid of cell counts stored as strings, the
 * total, per-cell query strings and the filter of each axis.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix

import jetbrains.youtrack.reports.impl.distribution.ColumnJson

class MatrixReportDataJson(
        var valueType: String = "int",
        val xcolumns: List<ColumnJson> = listOf(),
        val ycolumns: List<ColumnJson> = listOf(),
        val cells: Array<Array<String>> = emptyArray(),
        val total: String = "0",
        val queryStrings: Array<Array<String?>> = emptyArray(),
        val xfilter: String,
        val yfilter: String,
        val tooBig: Boolean = false) {

    /**
     * Indexes the grid by the x column's index first and the y column's second; an index outside
     * the grid throws.
     */
    fun getCount(x: ColumnJson, y: ColumnJson): String {
        return cells[x.index][y.index]
    }
}
