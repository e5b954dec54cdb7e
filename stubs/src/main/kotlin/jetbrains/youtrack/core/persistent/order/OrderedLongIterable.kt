// Stand-in of the YouTrack host for the reports module: a stored list of longs (e.g. the issue order of a saved search).
package jetbrains.youtrack.core.persistent.order

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

/** The longs of the stream, 8 bytes each, big-endian, in order. */
class OrderedLongIterable(input: InputStream) : Iterable<Long> {
    private val values: List<Long> = DataInputStream(input).use { data ->
        generateSequence { try { data.readLong() } catch (e: EOFException) { null } }.toList()
    }

    override fun iterator() = values.iterator()
}
