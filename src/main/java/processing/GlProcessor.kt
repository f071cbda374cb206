/*
 * Owns a renderer and a one-thread executor that acts as the GL thread; renderer work is posted
 * there.
 */
package processing

import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

open class GlProcessor {
    @JvmField val renderer = GlRenderer()
    /**
     * A single worker runs tasks in order, always on the one thread that init records.
     */
    @JvmField val glExecutor = Executors.newSingleThreadExecutor()

    /**
     * Runs [runnable] on the GL thread, or [onFailure] instead when that thread refuses it.
     */
    fun executeSafely(runnable: Runnable, onFailure: Runnable) {
        try {
            glExecutor.execute(runnable)
        } catch (e: RejectedExecutionException) {
            onFailure.run()
        }
    }
}
