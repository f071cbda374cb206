/*
 * Starts focus and metering and completes the given completer. Callers post the start onto its
 * executor.
 */
package camera2

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import app.callbacks.MeteringAction
import java.util.concurrent.Executor

interface FocusMeteringController {
    val executor: Executor

    fun startFocusAndMetering(completer: Completer<Any?>, action: MeteringAction)
}
