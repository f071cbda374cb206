/*
 * Packs one of three deferred jobs into a Runnable so it can be posted to an executor: renderer
 * init, a cancellable action, or a focus and metering start. The secondary constructors fix the
 * kind and the slot order. run casts the slots back by kind, so the slot types must match the
 * kind.
 */
package runnables

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import app.callbacks.MeteringAction
import app.callbacks.RendererConfig
import camera2.FocusMeteringController
import processing.GlProcessor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable whose [kind] selects what it does with the captured [first], [second] and [third] values.
 */
class BoundRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Runnable {

    constructor(processor: GlProcessor, config: RendererConfig, completer: Completer<Any?>) : this(
        processor,
        config,
        completer,
        8,
    )

    constructor(cancelled: AtomicBoolean, completer: Completer<Any?>, action: () -> Any?) : this(
        cancelled,
        completer,
        action,
        12,
    )

    override fun run() {
        when (kind) {
            8 -> {
                val processor = first as GlProcessor
                val config = second as RendererConfig
                val completer = third as Completer<Any?>
                try {
                    // Init runs on whichever thread executes this runnable.
                    processor.renderer.init(config)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            12 -> {
                // The flag is read once, before the action runs, so a cancel that comes during the
                // action does not stop it.
                val cancelled = first as AtomicBoolean
                val completer = second as Completer<Any?>
                val action = third as () -> Any?
                // A cancelled action is never run.
                if (!cancelled.get()) {
                    try {
                        completer.set(action.invoke())
                    } catch (e: Exception) {
                        completer.setException(e)
                    }
                }
            }
            else -> {
                // Any kind other than 8 or 12 is treated as focus and metering, so the slots must
                // hold a controller, a completer and an action.
                val controller = first as FocusMeteringController
                val completer = second as Completer<Any?>
                val action = third as MeteringAction
                controller.startFocusAndMetering(completer, action)
            }
        }
    }
}
