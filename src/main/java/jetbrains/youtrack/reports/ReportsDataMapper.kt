/*
 * Converts report payloads to and from stored blobs. write turns a value into JSON with one shared
 * Jackson mapper, gzips its UTF-8 bytes and assigns the stream to report.data. read reverses this
 * and uses report.dataType to choose the target type. Callers that catch failures from these calls
 * pass them to handleReadException or handleWriteException, which pick the log level by exception
 * type.
 */
package jetbrains.youtrack.reports

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.youtrack.reports.impl.XdReport

import mu.KLogging

import org.springframework.stereotype.Service

@Service
class ReportsDataMapper {
    /**
     * Unknown JSON properties are ignored, so stored JSON with fields a data class no longer has
     * still deserializes. The Kotlin module lets Jackson build Kotlin classes through their
     * constructors.
     */
    private val mapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .registerKotlinModule()

    fun <T> read(report: XdReport<out T>): T {
        // A report without data fails here with IllegalStateException, which handleReadException
        // logs as a warning.
        val data = report.data ?: throw IllegalStateException("Try to read report with null data in state ${report.state.entityId}")
        return deserializeJson(data, report)
    }

    fun <T> write(report: XdReport<out T>, data: T) {
        report.data = serializeJson(data)
    }

    fun handleReadException(e: Exception, report: XdReport<*>) {
        // The first matching branch wins. Structure or class mismatches from older stored data are
        // logged at info, and other failures are logged as warnings without a stack trace.
        when (e) {
            is IllegalStateException -> logger.warn { "Failed to deserialize report ${report.logInfo}: ${e.message}" }
            is JsonProcessingException -> logger.info { "Failed to deserialize report ${report.logInfo} data due to obsolete data json structure: ${e.message}" }
            is ClassNotFoundException -> logger.info { "Failed to deserialize report ${report.logInfo} data due to obsolete data classes: ${e.message}" }
            else -> logger.warn { "Failed to deserialize report ${report.logInfo} data due to exception: ${e.message}" }
        }
    }

    fun handleWriteException(e: Exception, report: XdReport<*>) {
        // Only I/O and unexpected errors are logged at error with the stack trace. A read-only
        // database is logged at info.
        when (e) {
            is IOException -> logger.error(e) { "Failed to serialize report ${report.logInfo} data due to I/O exception" }
            is ReadonlyTransactionException ->
                logger.info { "Failed to serialize report ${report.logInfo} data due database is in read-only mode" }
            else -> logger.error(e) { "Failed to serialize report ${report.logInfo} data due to exception" }
        }
    }

    companion object : KLogging() {}


    // Report data is stored as gzip-compressed UTF-8 JSON
    private fun <T> serializeJson(json: T): InputStream {
        val content = mapper.writeValueAsString(json)
        // The string length is only an initial capacity, and the buffer grows as needed.
        val out = ByteArrayOutputStream(content.length)
        // Closing the gzip stream through use writes its trailer before out.toByteArray() runs, so
        // the returned bytes form a complete gzip stream.
        GZIPOutputStream(out).use { it.write(content.toByteArray(StandardCharsets.UTF_8)) }
        return ByteArrayInputStream(out.toByteArray())
    }

    private fun <T> deserializeJson(blob: InputStream, report: XdReport<out T>): T {
        val out = ByteArrayOutputStream()
        // The whole blob is decompressed into memory before parsing, and use closes the gzip
        // stream along with the blob.
        GZIPInputStream(blob).use { it.copyTo(out) }
        return mapper.readValue(out.toString(StandardCharsets.UTF_8.name()), report.dataType)
    }

    /**
     * Produces text such as "[id:type:ownerId]" for log messages.
     */
    private val XdReport<*>.logInfo: String
        get() = "[${entityId}:${entity.type}:${owner.entityId}]"
}
