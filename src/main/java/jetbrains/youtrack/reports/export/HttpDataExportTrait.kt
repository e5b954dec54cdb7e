/*
 * Extension helpers for report export that set caching, encoding, content-type and download
 * headers on either a servlet response or a JAX-RS response builder. Each returns its receiver so
 * calls chain, e.g. response.noCache().withUtf8().withMime(mime).
 */
package jetbrains.youtrack.reports.export

import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8

import javax.servlet.http.HttpServletResponse
import javax.ws.rs.core.Response

interface HttpDataExportTrait {

  fun HttpServletResponse.noCache() : HttpServletResponse {
    setHeader("Expires", "0")
    setHeader("Cache-Control", "no-store, no-cache, must-revalidate") // HTTP 1.1.
    // addHeader appends a second Cache-Control value instead of replacing the one just set.
    addHeader("Cache-Control", "post-check=0, pre-check=0")
    setHeader("Pragma", "no-cache") // HTTP 1.0.
    return this
  }

  fun HttpServletResponse.withUtf8() : HttpServletResponse {
    characterEncoding = UTF_8.displayName()
    return this
  }

  fun HttpServletResponse.withMime(mime: String) : HttpServletResponse {
    setHeader("Content-Type", mime)
    return this
  }

  fun HttpServletResponse.withAttachment(name: String) : HttpServletResponse {

    // URLEncoder turns spaces into +, so they are swapped for %20 to fit percent-encoding; e.g.
    // "my report.csv" becomes my%20report.csv.
    val encoded = URLEncoder.encode(name, UTF_8.displayName()).replace("+", "%20")

    // filename carries the raw name for older clients, and filename* carries the encoded UTF-8
    // form.
    setHeader("Content-Disposition",
      "attachment;filename=\"$name\"; filename*=UTF-8''$encoded")

    return this
  }

  fun Response.ResponseBuilder.noCache() : Response.ResponseBuilder {
    header("Expires", "0")
    header("Cache-Control", "no-store, no-cache, must-revalidate") // HTTP 1.1.
    // header adds a value rather than replacing it, so both Cache-Control values are sent.
    header("Cache-Control", "post-check=0, pre-check=0")
    header("Pragma", "no-cache") // HTTP 1.0.
    return this
  }

  fun Response.ResponseBuilder.withUtf8() : Response.ResponseBuilder {
    encoding(UTF_8.displayName())
    return this
  }

  fun Response.ResponseBuilder.withMime(mime: String) : Response.ResponseBuilder {
    header("Content-Type", mime)
    return this
  }

  fun Response.ResponseBuilder.withAttachment(name: String) : Response.ResponseBuilder {

    val encoded = URLEncoder.encode(name, UTF_8.displayName()).replace("+", "%20")

    header("Content-Disposition",
      "attachment;filename=\"$name\"; filename*=UTF-8''$encoded")

    return this
  }

}
