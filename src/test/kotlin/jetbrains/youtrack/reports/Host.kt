/*
 * Starts one HostMain server on a free local port and gives the tests plain HTTP helpers against
 * it. Any first access to Host runs its init, so port is set and the server is started from the
 * sample data before the access completes. call sends an optional JSON body with basic auth, and
 * Reply parses the body only when json or list is read. await polls a reading every 100 ms until a
 * predicate holds.
 */
package jetbrains.youtrack.reports

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.youtrack.stub.HostMain
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.Base64

/** The host stand-in started once for all tests, as the README starts it, on the sample data. */
object Host {
    /**
     * Binding port 0 lets the OS pick a free port, and use closes the socket at once so HostMain
     * can bind that number. It is declared above init, so it is set before start runs.
     */
    val port: Int = ServerSocket(0).use { it.localPort }

    init {
        HostMain.start(port, "stubs/data/sample.json")
    }

    class Reply(val status: Int, val body: String) {
        @Suppress("UNCHECKED_CAST")
        val json: Map<String, Any?> get() = ObjectMapper().readValue(body, Map::class.java) as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val list: List<Map<String, Any?>> get() = ObjectMapper().readValue(body, List::class.java) as List<Map<String, Any?>>
    }

    /** One HTTP call on 127.0.0.1, signed in as [login] (none without one). */
    fun call(method: String, path: String, login: String? = "admin", body: Any? = null): Reply {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // The password is always x. Passing login = null sends no Authorization header.
        login?.let { connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$it:x".toByteArray())) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { ObjectMapper().writeValue(it, body) }
        }
        val status = connection.responseCode
        // HttpURLConnection throws from inputStream on an error status, so statuses from 400 up
        // read errorStream instead. That stream may be null, and then the body is an empty string.
        val stream = if (status < 400) connection.inputStream else connection.errorStream
        return Reply(status, stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: "")
    }

    fun get(path: String, login: String? = "admin") = call("GET", path, login)
    fun post(path: String, body: Any, login: String? = "admin") = call("POST", path, login, body)

    /** Waits until the condition holds (a background calculation), for ten seconds at most. */
    fun <T> await(what: String, read: () -> T, done: (T) -> Boolean): T {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            val value = read()
            if (done(value)) return value
            // The deadline is checked only after a failed read, so read runs at least once and the
            // error reports the last value seen.
            if (System.currentTimeMillis() > until) throw AssertionError("$what: still $value")
            Thread.sleep(100)
        }
    }
}
