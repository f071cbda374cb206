package camera2

import app.callbacks.MeteringAction
import futures.FutureCompleter
import java.util.concurrent.Executor

interface FocusMeteringController {
    val executor: Executor

    fun startFocusAndMetering(completer: FutureCompleter, action: MeteringAction)
}
