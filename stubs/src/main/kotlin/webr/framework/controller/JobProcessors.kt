// Stand-in of the YouTrack host for the reports module: named job processors that own their worker threads.
package webr.framework.controller

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs jobs on [threadCount] daemon threads named after the processor, between [start] and [finish]. */
open class BeanContainerAwareThreadDelegatingJobProcessor(val name: String, private val threadCount: Int) {
    protected var executor: ExecutorService? = null
        private set

    open fun start() {
        if (executor == null) executor = Executors.newFixedThreadPool(threadCount) { r -> Thread(r, name).apply { isDaemon = true } }
    }

    open fun finish() {
        executor?.shutdownNow()
        executor = null
    }
}

open class BeanContainerAwareSingleThreadDelegatingJobProcessor(name: String) : BeanContainerAwareThreadDelegatingJobProcessor(name, 1)
