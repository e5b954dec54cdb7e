/*
 * Writes CSV cells, with dates formatted for the user, into a UTF-8 stream. Callers write the
 * values of a row in order and call nextRow between rows, and firstValueInARow records whether a
 * comma must come before the next cell.
 */
package jetbrains.youtrack.reports.export

import java.io.BufferedWriter
import java.io.Closeable
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

import jetbrains.charisma.date.dateFormatter
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.security.loggedInUserOrNull

import org.joda.time.DateTime

class CsvWriter(outputStream: OutputStream) : DataExportWriter, Closeable {
    companion object {
        const val FIELDS_SEPARATOR = ","
        const val LINE_SEPARATOR = "\r\n"
    }

    /**
     * The date pattern, locale and time zone come from the general profile returned for
     * loggedInUserOrNull, read once when the writer is constructed.
     */
    private val dateFormat = dateFormatter.getFormatterForName(userProfileService.getGeneralUserProfile(loggedInUserOrNull).dateFieldFormat).withLocale(userProfileService.getGeneralUserProfile(loggedInUserOrNull).locale)
    private val timeZone = userProfileService.getGeneralUserProfile(loggedInUserOrNull).timeZone

    private val writer: BufferedWriter = BufferedWriter(OutputStreamWriter(outputStream, StandardCharsets.UTF_8), 65536)
    private var firstValueInARow = true

    init {
        with(writer) {
            //series of bytes to indicate the CSV must be decoded as UTF-8
            write("\uFEFF")
        }
    }

    /**
     * Every cell write passes through here, and this method writes only the separator, so a cell
     * written with it alone stays empty.
     */
    override fun writeEmptyValue() {
        firstValueInARow.let {
            if (!it) writer.append(FIELDS_SEPARATOR)
            firstValueInARow = false
        }
    }

    /**
     * Non-null values are always quoted and embedded quotes are doubled, so a"b becomes "a""b";
     * null gives an unquoted empty cell.
     */
    override fun writeString(value: String?) {
        writeEmptyValue()
        val escaped = value?.let { getEscaped(it) } ?: ""
        writer.append(escaped)
    }

    override fun writeInteger(data: Int?) {
        writeString(data?.toString())
    }

    override fun writeFloat(data: Double?) {
        writeString(data?.toString())
    }

    /**
     * The epoch-millisecond value is printed in the user's time zone and then quoted like any
     * other string.
     */
    override fun writeDate(value: Long?) {
        if (value == null) writeEmptyValue() else
            writeString(dateFormat.print(DateTime(value, timeZone)))
    }


    private fun getEscaped(value: String): String {
        return "\"${value.replace("\"", "\"\"")}\""
    }

    /**
     * Closing the buffered writer flushes it and also closes the underlying stream.
     */
    override fun close() {
        writer.close()
    }

    /**
     * Resets the separator state so the first cell of the next row is written without a leading
     * comma.
     */
    fun nextRow() {
        writer.append(LINE_SEPARATOR)
        firstValueInARow = true
    }
}
