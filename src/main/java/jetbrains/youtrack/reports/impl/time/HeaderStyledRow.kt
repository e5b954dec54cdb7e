/*
 * Gives DataRow implementers default per-cell style lambdas for header and total cells, and
 * implementers may override either getter.
 */
package jetbrains.youtrack.reports.impl.time

import org.apache.poi.xssf.streaming.SXSSFCell

interface HeaderStyledRow : DataRow {
    val headerCellStyle: (SXSSFCell) -> Unit
        get() = { cell -> cell.withBottomBorder().withGreyFont() }

    val totalCellStyle: (SXSSFCell) -> Unit
        get() = { cell -> cell.bold().withGrayBackground() }
}
