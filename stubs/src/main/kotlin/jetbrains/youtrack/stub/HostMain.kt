// Stand-in of the YouTrack host for the reports module: the start (data file, Spring context, REST server).
package jetbrains.youtrack.stub

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.refactoring.RefactoringList
import jetbrains.youtrack.refactoring.applyRefactorings
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdModel
import org.eclipse.jetty.server.Server
import org.springframework.context.annotation.AnnotationConfigApplicationContext

/**
 * Starts the host: `-Dhost.port=8080` (default 8080), the data file as the first argument or `-Dhost.data=path`.
 */
object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val port = System.getProperty("host.port")?.toInt() ?: 8080
        val dataFile = args.firstOrNull() ?: System.getProperty("host.data")
        val server = start(port, dataFile)
        println("YouTrack reports host stand-in on http://127.0.0.1:$port (/api, /rest)")
        server.join()
    }

    /** Starts the Spring context over the module and the stand-in, loads the data file (if any), serves the resources. */
    fun start(port: Int, dataFile: String?): Server {
        System.setProperty("host.port", port.toString()) // the root URL is on the port that serves
        XdModel.scanJavaClasspath("jetbrains")
        val context = AnnotationConfigApplicationContext()
        context.scan("jetbrains")
        context.refresh()
        ServiceLocator.applicationContext = context
        // the module's listeners see the data arrive, as they see what the host's users create
        dataFile?.let { HostData.loadFile(it) }
        applyRefactorings(context.getBeansOfType(RefactoringList::class.java).values)
        prefixTrees.isInited = true
        return startRestServer(context, port)
    }
}
