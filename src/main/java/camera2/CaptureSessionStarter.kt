/*
 * Two-step session start: prepare runs first, then awaitOpen gives the future of the open.
 */
package camera2

import com.google.common.util.concurrent.ListenableFuture

interface CaptureSessionStarter {
    fun prepare()

    fun awaitOpen(): ListenableFuture<*>
}
