// Stand-in of the YouTrack host for the reports module: serves the module's resources with Jersey in Jetty (sign-in, one transaction a request, JSON).
package jetbrains.youtrack.stub

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.SerializationFeature
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.gap.resource.json.Fields
import jetbrains.gap.resource.json.GapJson
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.mps.webr.rpc.rest.runtime.TransformerStringReader
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.filters.CurrentRequest
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import mu.KotlinLogging
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.FilterHolder
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.servlet.ServletContainer
import org.springframework.context.ApplicationContext
import java.io.OutputStream
import java.lang.reflect.Type
import java.net.InetSocketAddress
import java.util.Base64
import java.util.EnumSet
import javax.servlet.DispatcherType
import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.FilterConfig
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.MessageBodyWriter
import javax.ws.rs.ext.ParamConverter
import javax.ws.rs.ext.ParamConverterProvider

private val logger = KotlinLogging.logger {}

/** Jetty on 127.0.0.1:[port]: the gap resources (Spring beans with `@Path`) under `/api`, the webr ones under `/rest`. */
fun startRestServer(context: ApplicationContext, port: Int): Server {
    val resources = context.getBeansWithAnnotation(Path::class.java).values
    val api = ResourceConfig().apply {
        resources.filter { it !is Resource }.forEach { register(it) }
        register(UserPluginMounts(context))
        register(AgilePluginMounts(context))
        register(GapBodyWriter::class.java)
        register(ErrorMapper::class.java)
    }
    val rest = ResourceConfig().apply {
        resources.filter { it is Resource }.forEach { register(it) }
        register(TransformerConverters(context))
        register(JacksonBodyWriter::class.java)
        register(ErrorMapper::class.java)
    }
    val handler = ServletContextHandler()
    handler.addFilter(FilterHolder(SignInTransactionFilter()), "/*", EnumSet.of(DispatcherType.REQUEST))
    handler.addServlet(ServletHolder(ServletContainer(api)), "/api/*")
    handler.addServlet(ServletHolder(ServletContainer(rest)), "/rest/*")
    val server = Server(InetSocketAddress("127.0.0.1", port))
    server.handler = handler
    server.start()
    return server
}

/**
 * HTTP Basic sign-in by login (the password is not checked; no or an unknown login: 401), then the whole request
 * in one transaction, rolled back when the answer is an error.
 */
class SignInTransactionFilter : Filter {
    private class RolledBack : RuntimeException()

    override fun init(config: FilterConfig?) {}
    override fun destroy() {}

    override fun doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
        request as HttpServletRequest
        response as HttpServletResponse
        val login = request.getHeader("Authorization")
                ?.takeIf { it.startsWith("Basic ", ignoreCase = true) }
                ?.let { runCatching { String(Base64.getDecoder().decode(it.substring(6).trim())) }.getOrNull() }
                ?.substringBefore(':')
        CurrentRequest.with(request) {
            try {
                transactional {
                    val user = login?.let { l -> XdUser.filter { it.login eq l }.firstOrNull() }
                    if (user == null) {
                        response.setHeader("WWW-Authenticate", "Basic realm=\"YouTrack\"")
                        response.sendError(401, "Sign in with a login")
                        return@transactional
                    }
                    principalManager.setRequestUser(user)
                    try {
                        chain.doFilter(request, response)
                    } finally {
                        principalManager.setRequestUser(null)
                    }
                    if (response.status >= 400) throw RolledBack()
                }
            } catch (e: RolledBack) {
            }
        }
    }
}

/** Writes gap entities (and lists of them) with the `fields` the request asks for. */
@Produces(MediaType.APPLICATION_JSON)
class GapBodyWriter : MessageBodyWriter<Any> {
    override fun isWriteable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
            type != String::class.java && !Response::class.java.isAssignableFrom(type)

    override fun writeTo(value: Any, type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                         headers: MultivaluedMap<String, Any>, out: OutputStream) {
        val fields = Fields.parse(CurrentRequest.get()?.getParameter("fields"))
        GapJson.mapper.writeValue(out, GapJson.write(value, fields))
    }
}

/** Writes the beans of the webr resources as JSON. */
@Produces(MediaType.APPLICATION_JSON)
class JacksonBodyWriter : MessageBodyWriter<Any> {
    private val mapper = GapJson.mapper.copy()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)

    override fun isWriteable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
            type != String::class.java && !Response::class.java.isAssignableFrom(type)

    override fun writeTo(value: Any, type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                         headers: MultivaluedMap<String, Any>, out: OutputStream) = mapper.writeValue(out, value)
}

/** `@Transformer("name")` parameters: read by the [TransformerStringReader] bean of that name. */
class TransformerConverters(private val context: ApplicationContext) : ParamConverterProvider {
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getConverter(rawType: Class<T>, genericType: Type?, annotations: Array<out Annotation>): ParamConverter<T>? {
        val name = annotations.filterIsInstance<Transformer>().firstOrNull()?.value ?: return null
        return object : ParamConverter<T> {
            override fun fromString(value: String): T {
                val reader = context.getBeansOfType(TransformerStringReader::class.java).entries
                        .firstOrNull { it.key == name || it.value.name == name }?.value
                        ?: throw IllegalStateException("No transformer $name")
                return reader.fromString(value) as T
            }

            override fun toString(value: T): String = value.toString()
        }
    }
}

/** Failures as JSON `{error, error_description}` with their HTTP status. */
class ErrorMapper : ExceptionMapper<Throwable> {
    override fun toResponse(e: Throwable): Response {
        val status = when (e) {
            is WebApplicationException -> e.response.status
            is EntityRemovedInDatabaseException -> 404
            is ConstraintsValidationException, is LocalizedFieldException, is LocalizedLogicException, is ParseErrorException, is IllegalArgumentException,
            is com.fasterxml.jackson.core.JsonProcessingException -> 400
            else -> 500.also { logger.error(e) { "Request failed" } }
        }
        val body = GapJson.mapper.createObjectNode()
                .put("error", Response.Status.fromStatusCode(status)?.reasonPhrase ?: status.toString())
                .put("error_description", e.message)
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(GapJson.mapper.writeValueAsString(body)).build()
    }
}
