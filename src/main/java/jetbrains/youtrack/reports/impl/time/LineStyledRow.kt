package jetbrains.youtrack.reports.impl.time

import org.apache.poi.xssf.streaming.SXSSFCell

interface LineStyledRow : DataRow {
    val isLastLine: Boolean

    // Only the last line of a block gets a bottom border
    val lineCellStyle: ((SXSSFCell) -> Unit)?
        get() {
            val style: (SXSSFCell) -> Unit = { it.withBottomBorder() }
            // Other lines get null rather than a no-op style function.
            return if (isLastLine) style else null
        }
}
