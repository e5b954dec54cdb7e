/*
 * Gives DataRow implementers a default group-cell style lambda that makes the cell bold and then
 * gives it a gray background.
 */
package jetbrains.youtrack.reports.impl.time

import org.apache.poi.xssf.streaming.SXSSFCell

interface GroupStyledRow : DataRow {
    val groupCellStyle: (SXSSFCell) -> Unit
        get() = { cell -> cell.bold().withGrayBackground() }
}
