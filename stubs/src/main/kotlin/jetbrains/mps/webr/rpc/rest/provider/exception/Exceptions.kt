// Stand-in of the YouTrack host for the reports module: webr REST failures answered with their HTTP status.
package jetbrains.mps.webr.rpc.rest.provider.exception

import javax.ws.rs.WebApplicationException

class ForbiddenException(message: String) : WebApplicationException(message, 403)

class RESTNotFoundException(message: String) : WebApplicationException(message, 404)
