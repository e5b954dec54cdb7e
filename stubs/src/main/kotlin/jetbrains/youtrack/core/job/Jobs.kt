// Stand-in of the YouTrack host for the reports module: background jobs, each run in its own transaction on a thread pool.
package jetbrains.youtrack.core.job

import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.store.MemoryStore
import mu.KLogging
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.annotation.PreDestroy

abstract class AbstractJob {
    abstract fun execute()
}

/** A job that runs in a transaction whose queries ask [cancellingPolicy] whether to stop. */
abstract class LocalJob(val cancellable: Boolean = false, cancellingPolicy: QueryCancellingPolicy? = null) : AbstractJob() {
    internal val queryCancellingPolicy = cancellingPolicy
}

abstract class AbstractJobThreadPool(val name: String, size: IntParameter) {
    val executor: ExecutorService = Executors.newFixedThreadPool(size.get()) { r -> Thread(r, "$name-job").apply { isDaemon = true } }

    @PreDestroy
    fun shutdown() {
        executor.shutdownNow()
    }
}

abstract class AbstractLocalJobProcessor<J : LocalJob>(private val threadPool: AbstractJobThreadPool) {
    fun submit(job: J): Future<*> = threadPool.executor.submit {
        try {
            transactional {
                MemoryStore.currentTransaction?.queryCancellingPolicy = job.queryCancellingPolicy.takeIf { job.cancellable }
                job.execute()
            }
        } catch (t: Throwable) {
            logger.error(t) { "Job ${job.javaClass.simpleName} failed" }
        }
    }

    companion object : KLogging()
}
