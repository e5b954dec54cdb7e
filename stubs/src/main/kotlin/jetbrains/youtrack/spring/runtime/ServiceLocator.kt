// Stand-in of the YouTrack host for the reports module: bean lookup over the one Spring context.
package jetbrains.youtrack.spring.runtime

import org.springframework.context.ApplicationContext

object ServiceLocator {
    /** Set by the start (and by tests) once the context is up. */
    @Volatile
    var applicationContext: ApplicationContext? = null

    fun getBean(name: String): Any =
            (applicationContext ?: throw IllegalStateException("Spring context is not started")).getBean(name)
}
