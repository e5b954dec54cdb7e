/*
 * Adds spreadsheet overloads to the generic export writer, each taking an optional callback on the
 * cell it creates. Each of the five overrides below forwards its callback-free version to the
 * overload with null. The writer also exposes its sheet.
 */
package jetbrains.youtrack.reports.export

import jetbrains.youtrack.api.reports.DataExportWriter
import org.apache.poi.xssf.streaming.SXSSFCell
import org.apache.poi.xssf.streaming.SXSSFSheet

interface XlsxDataExportWriter : DataExportWriter {

    val worksheet: SXSSFSheet

    fun writeEmptyValue(action: ((SXSSFCell) -> Unit)? = null)
    fun writeString(data: String?, action: ((SXSSFCell) -> Unit)? = null)
    fun writeInteger(data: Int?, action: ((SXSSFCell) -> Unit)? = null)
    fun writeFloat(data: Double?, action: ((SXSSFCell) -> Unit)? = null)
    fun writeDate(data: Long?, action: ((SXSSFCell) -> Unit)? = null)
    /**
     * No override below forwards to this one, so it can only be called through this interface.
     */
    fun writeDateInUTC0(data: Long?, action: ((SXSSFCell) -> Unit)? = null)

    override fun writeEmptyValue() = writeEmptyValue(null)
    override fun writeString(data: String?) = writeString(data, null)
    override fun writeInteger(data: Int?) = writeInteger(data, null)
    override fun writeFloat(data: Double?) = writeFloat(data, null)
    override fun writeDate(data: Long?) = writeDate(data, null)

}
