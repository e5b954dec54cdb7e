// Stand-in of the YouTrack host for the reports module: the URL of an issue list.
package jetbrains.charisma.service

import java.net.URLEncoder

class IssueListUrlProvider {
    fun getUrl(query: String?): String = "/issues" + (query?.let { "?q=" + URLEncoder.encode(it, Charsets.UTF_8) } ?: "")
}

val issueListUrlProvider = IssueListUrlProvider()
