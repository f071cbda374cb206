/*
 * Initializes a CameraRuntime by asking the platform CameraManager for its ids. On failure it
 * retries by posting a fresh task with attempt raised by one, so attempts run one after another
 * and share one completer and one start time.
 */
package app.callbacks

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import logging.Logger
import java.util.concurrent.Executor

/**
 * Reads the camera ids into [camera]; a failed attempt is queued again on [executor] until
 * [MAX_ATTEMPTS] is reached, and then fails the completer.
 */
class InitTask(
    @JvmField val camera: CameraRuntime,
    @JvmField val context: Context,
    @JvmField val executor: Executor,
    @JvmField val attempt: Int,
    @JvmField val completer: Completer<Any?>,
    @JvmField val startTime: Long,
) : Runnable {

    override fun run() {
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            camera.cameraIds = manager.cameraIdList.toList()
            // startTime is carried across retries, so elapsed covers every attempt so far, not
            // just this one.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            Logger.debug("CameraRuntime", "Initialized on attempt $attempt in $elapsed ms")
            completer.set(null)
        } catch (e: Exception) {
            // With MAX_ATTEMPTS 3, attempts 1 and 2 queue a retry and attempt 3 fails the
            // completer. A null camera service also lands here, because the cast throws.
            if (attempt < MAX_ATTEMPTS) {
                executor.execute(InitTask(camera, context, executor, attempt + 1, completer, startTime))
            } else {
                completer.setException(e)
            }
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
