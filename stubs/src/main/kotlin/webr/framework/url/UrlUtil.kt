// Stand-in of the YouTrack host for the reports module: URLs of the host's pages.
package webr.framework.url

import java.net.URLEncoder
import jetbrains.mps.webr.runtime.uri.QueryParameter

object UrlUtil {
    /** The root URL the host is served under (setting `host.rootUrl`, else the local address). */
    fun getRootURI(): String = (System.getProperty("host.rootUrl") ?: "http://127.0.0.1:${System.getProperty("host.port") ?: "8080"}").trimEnd('/') + "/"

    /** The URL of a page of the host: `Issue` with `issueId` gives `issue/DEMO-1`; other parameters go to the query. */
    fun getHtmlTemplateUri(template: String, pathParameter: String, parameters: Array<QueryParameter>): String {
        val path = parameters.firstOrNull { it.name == pathParameter }?.value
        val query = parameters.filter { it.name != pathParameter && it.value != null }
                .joinToString("&") { "${it.name}=${URLEncoder.encode(it.value, "UTF-8")}" }
        return getRootURI() + template.lowercase() + (path?.let { "/" + URLEncoder.encode(it, "UTF-8") } ?: "") + (if (query.isEmpty()) "" else "?$query")
    }
}
