/*
 * Packs many small callbacks into one class, where the integer kind picks, inside each interface
 * method, how the two captured values first and second are cast and used. The completer-based
 * paths post work to an executor and return a debug label, while the reply and task-completion
 * paths turn raw results into ResultBox values handed to a callback. apply either waits for a
 * capture session to open or checks per-surface lookup results. Every kind must match the runtime
 * types stored in first and second, because each branch casts them without checking. The secondary
 * constructors fix the kind so callers cannot pair a processor or executor with the wrong branch.
 */
package app.callbacks

import android.content.Context
import android.os.SystemClock
import android.os.Trace
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import androidx.concurrent.futures.DirectExecutor
import camera2.CaptureSessionBase
import camera2.CaptureSessionStarter
import camera2.FocusMeteringController
import camera2.NoOpAction
import cameracore.ClosedSurfaceException
import cameracore.ImageAvailableListener
import cameracore.ImageReaderSource
import cameracore.SurfaceHandle
import com.google.common.util.concurrent.ListenableFuture
import components.ComponentSpec
import components.DependencyContainer
import components.InstanceFactory
import database.DatabaseError
import database.ResultCallback
import database.TransactionOutcome
import dualprocessing.DualGlProcessor
import errors.PluginError
import executors.FlagSetter
import futureutils.AsyncTransform
import futureutils.FutureFactory
import futureutils.ImmediateFuture
import glutil.GlChecks
import glutil.InputFormat
import injection.ProviderHandler
import injection.ValueProvider
import kotlin.jvm.internal.Ref
import kotlinruntime.ResultBox
import logging.Logger
import messaging.MessageReply
import pigeon.ReplyCallback
import platforminfo.VersionEntry
import platforminfo.VersionExtractor
import processing.GlProcessor
import results.FailureFactory
import runnables.BoundRunnable
import tasks.TaskCompleteListener
import tasks.TaskResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Multi-purpose callback; [kind] selects which behaviour each callback method runs
 * on the captured [first] and [second] values.
 */
class CallbackAdapter(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Resolver<Any?>, ImageAvailableListener, MessageReply, TaskCompleteListener, InstanceFactory,
    ProviderHandler, AsyncTransform {

    /**
     * Fixes kind 8, the attachCompleter branch that schedules renderer initialization on the
     * single GlProcessor.
     */
    constructor(processor: GlProcessor, config: RendererConfig) : this(
        8,
        processor,
        config,
    )

    /**
     * Fixes kind 10, the same initialization branch but for a DualGlProcessor.
     */
    constructor(processor: DualGlProcessor, config: RendererConfig) : this(
        10,
        processor,
        config,
    )

    /**
     * Fixes kind 13, which runs the action on the executor and tracks cancellation through the
     * completer.
     */
    constructor(executor: Executor, action: () -> Any?) : this(
        13,
        executor,
        action,
    )

    /**
     * The reader argument is ignored: the listener in second is always called with the reader held
     * in first. Kind 1 expects a ClosableImageReader, and every other kind expects a
     * TaggedImageReader.
     */
    override fun onImageAvailable(reader: ImageReaderSource?) {
        when (kind) {
            1 -> {
                val imageReader = first as ClosableImageReader
                val listener = second as ImageAvailableListener
                listener.onImageAvailable(imageReader)
            }
            else -> {
                val imageReader = first as TaggedImageReader
                val listener = second as ImageAvailableListener
                listener.onImageAvailable(imageReader)
            }
        }
    }

    /**
     * Kind 18 ignores input and returns the starter's awaitOpen future. Every other kind checks
     * the per-surface results from input against the captured surface list.
     */
    override fun apply(input: Any?): ListenableFuture<*> {
        when (kind) {
            18 -> {
                val starter = first as CaptureSessionStarter
                val surface: SurfaceHandle = second as ProcessingSurface
                // The starter is prepared and the processing surface released before awaitOpen is
                // called, so the future returned belongs to the already prepared starter.
                starter.prepare()
                surface.release()
                return starter.awaitOpen()
            }
            else -> {
                val session = first as CaptureSessionBase
                val surfaces = second as ArrayList<*>
                // The results are read in the same order as surfaces. A null entry's index picks
                // the surface to report, so for results [a, null, c] the exception names
                // surfaces[1].
                val results = input as List<Any?>
                Logger.debug("SyncCaptureSessionBase", "[$session] getSurface done with results: $results")
                // With no results the session cannot open, so the future fails at once with an
                // IllegalArgumentException.
                return if (results.isEmpty()) {
                    ImmediateFuture(1, IllegalArgumentException("Unable to open capture session without surfaces"))
                } else if (results.contains(null)) {
                    // Only the first null is reported, because indexOf returns the lowest matching
                    // index.
                    ImmediateFuture(
                        1,
                        ClosedSurfaceException("Surface closed", surfaces[results.indexOf(null)] as SurfaceHandle),
                    )
                } else {
                    // When every result is non-null, the same list is passed on as an already
                    // completed future.
                    FutureFactory.immediate(results)
                }
            }
        }
    }

    /**
     * Picks YUV input only when the request's dynamic range is HDR and the transform info carries
     * a camera transform, and DEFAULT in every other case.
     */
    fun applyInputFormat(info: TransformInfo) {
        val processor = first as GlProcessor
        val request = second as SurfaceRequestEntry
        var format = InputFormat.DEFAULT
        if (request.dynamicRange.isHdr() && info.hasCameraTransform) {
            format = InputFormat.YUV
        }
        val renderer = processor.renderer
        // Both checks run before any state changes, so an uninitialized renderer or a call from
        // the wrong thread fails without touching the format.
        GlChecks.checkInitialized(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        // The external texture is re-activated only when the format actually changes, so repeated
        // calls with the same format do nothing.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.activateExternalTexture(renderer.externalTextureId)
        }
    }

    /**
     * The same provider goes to the first handler and then the second. If the first throws, the
     * second is never called.
     */
    override fun handle(provider: ValueProvider?) {
        val firstHandler = first as ProviderHandler
        val secondHandler = second as ProviderHandler
        firstHandler.handle(provider)
        secondHandler.handle(provider)
    }

    override fun create(container: DependencyContainer): Any? {
        when (kind) {
            11 -> {
                val name = first as String
                // Kind 11 takes the Context from the container, passes it to the extractor, and
                // pairs the extracted version with the name held in first.
                val version = (second as VersionExtractor).extract(container.get(Context::class.java) as Context)
                return VersionEntry(name, version)
            }
            else -> {
                val sectionName = first as String
                val component = second as ComponentSpec
                // The factory call is wrapped in a trace section named by first. The finally block
                // ends the section even if create throws, keeping begin and end calls balanced.
                try {
                    Trace.beginSection(sectionName)
                    return component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    /**
     * All three kinds share the BooleanRef in first as a once-only guard. Only the first
     * completion delivers to the callback, and later completions are ignored.
     */
    override fun onComplete(completedTask: TaskResult) {
        val unit = Unit
        val done = first as Ref.BooleanRef
        val callback = second as ResultCallback
        when (kind) {
            // Kind 5 wraps the failure in a DatabaseError with a fixed code, using a fallback
            // message when the task carries no exception.
            5 -> {
                if (!done.element) {
                    done.element = true
                    if (completedTask.isSuccessful) {
                        callback.deliver(ResultBox(unit))
                    } else {
                        val exception = completedTask.exception
                        val error = exception ?: Exception("Unknown error setting value with priority")
                        val failure = FailureFactory.createFailure(DatabaseError("firebase_database", error.message, null))
                        callback.deliver(ResultBox(failure))
                    }
                }
            }
            // Kind 6 differs from the others: it prints the error and passes the raw exception to
            // createFailure instead of wrapping it in a DatabaseError.
            6 -> {
                if (!done.element) {
                    done.element = true
                    if (completedTask.isSuccessful) {
                        callback.deliver(ResultBox(unit))
                    } else {
                        var exception: Throwable? = completedTask.exception
                        if (exception == null) {
                            exception = Exception("Unknown error setting priority")
                        }
                        val message = "Firebase Database setPriority error: ${exception.message}"
                        println(message)
                        val failure = FailureFactory.createFailure(exception)
                        callback.deliver(ResultBox(failure))
                    }
                }
            }
            else -> {
                // The default kind matches kind 5 except for its fallback message.
                if (!done.element) {
                    done.element = true
                    if (completedTask.isSuccessful) {
                        callback.deliver(ResultBox(unit))
                    } else {
                        val exception = completedTask.exception
                        val error = exception ?: Exception("Unknown error setting value")
                        val failure = FailureFactory.createFailure(DatabaseError("firebase_database", error.message, null))
                        callback.deliver(ResultBox(failure))
                    }
                }
            }
        }
    }

    /**
     * The returned value is the resolver's debug label. Every kind returns a string except 13,
     * which returns Unit.
     */
    override fun attachCompleter(completer: Completer<Any?>): Any? {
        when (kind) {
            0 -> {
                val camera = first as CameraRuntime
                val context = second as Context
                val executor = camera.executor
                // The timestamp is taken before the task is queued, so InitTask receives the time
                // of the request rather than the time the executor runs it.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(InitTask(camera, context, executor, 1, completer, elapsedRealtime))
                return "CameraX initInternal"
            }
            // Kind 2 only stores the completer in the shared AtomicReference, so whoever holds
            // that reference completes the future later.
            2 -> {
                val request = first as SurfaceRequestEntry
                (second as AtomicReference<Completer<Any?>>).set(completer)
                // Adding the request's hashCode gives different requests different labels.
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
            8 -> {
                val processor = first as GlProcessor
                val config = second as RendererConfig
                // The runnable captures the processor, config and completer together. A NoOpAction
                // is passed as executeSafely's second argument.
                processor.executeSafely(BoundRunnable(processor, config, completer), NoOpAction())
                return "Init GlRenderer"
            }
            10 -> {
                val processor = first as DualGlProcessor
                val config = second as RendererConfig
                processor.executeSafely(BoundRunnable(processor, config, completer), NoOpAction())
                return "Init GlRenderer"
            }
            13 -> {
                val executor = first as Executor
                val action = second as () -> Any?
                val cancelled = AtomicBoolean(false)
                // The listener runs on the direct executor and sets the shared flag, so the
                // action's runnable can see a cancellation that happens on another thread.
                completer.addCancellationListener(FlagSetter(cancelled, 1), DirectExecutor.INSTANCE)
                executor.execute(BoundRunnable(cancelled, completer, action))
                return Unit
            }
            else -> {
                // The default kind posts the metering action, with the completer, onto the
                // controller's own executor.
                val controller = first as FocusMeteringController
                val action = second as MeteringAction
                controller.executor.execute(BoundRunnable(controller, completer, action, 13))
                return "startFocusAndMetering"
            }
        }
    }

    /**
     * Every kind decodes the reply the same way. A list with more than one element is an error
     * triple of code, message and details. A single-element list carries the value. Anything else
     * means the channel could not be reached.
     */
    override fun reply(reply: Any?) {
        when (kind) {
            4 -> {
                // Kind 4 holds a (latch, result reference) pair in first. The result is written to
                // the reference before the latch is counted down, so a thread blocked on the latch
                // reads the value that was set.
                val holder = first as Pair<*, *>
                val resultRef = holder.second as Ref.ObjectRef<Any?>
                val latch = holder.first as CountDownLatch
                val channelName = second as String
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.createFailure(DatabaseError(code, message, details))
                        // If the boxed value carries no exception it is stored as the outcome.
                        // Otherwise a TransactionOutcome(null, true, true) is stored in its place.
                        if (ResultBox.exceptionOrNull(failure) == null) {
                            resultRef.element = failure as TransactionOutcome
                        } else {
                            resultRef.element = TransactionOutcome(null, true, true)
                        }
                        // The latch is counted down on every branch, so a waiting thread is
                        // released whatever shape the reply has.
                        latch.countDown()
                    } else if (reply[0] == null) {
                        val failure = FailureFactory.createFailure(
                            DatabaseError(
                                "null-error",
                                "Flutter api returned null value for non-null return value.",
                                "",
                            )
                        )
                        if (ResultBox.exceptionOrNull(failure) == null) {
                            resultRef.element = failure as TransactionOutcome
                        } else {
                            resultRef.element = TransactionOutcome(null, true, true)
                        }
                        latch.countDown()
                    } else {
                        val outcome = reply[0] as TransactionOutcome
                        if (ResultBox.exceptionOrNull(outcome) == null) {
                            resultRef.element = outcome
                        } else {
                            resultRef.element = TransactionOutcome(null, true, true)
                        }
                        latch.countDown()
                    }
                } else {
                    // The channel-error message includes the channel name from second, so the
                    // failing channel can be identified.
                    val message = "Unable to establish connection on channel: '$channelName'."
                    val failure = FailureFactory.createFailure(DatabaseError("channel-error", message, ""))
                    if (ResultBox.exceptionOrNull(failure) == null) {
                        resultRef.element = failure as TransactionOutcome
                    } else {
                        resultRef.element = TransactionOutcome(null, true, true)
                    }
                    latch.countDown()
                }
            }
            // For kind 15 any single-element list counts as success with Unit, and the element
            // itself is never read.
            15 -> {
                val callback = first as ReplyCallback
                val channelName = second as String
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.createFailure(PluginError(code, message, details))
                        callback.deliver(ResultBox(failure))
                    } else {
                        callback.deliver(ResultBox(Unit))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    val failure = FailureFactory.createFailure(PluginError("channel-error", message, ""))
                    callback.deliver(ResultBox(failure))
                }
            }
            else -> {
                // The default kind expects a Boolean. A null element becomes a null-error failure,
                // and any other single element is cast and delivered.
                val callback = first as ReplyCallback
                val channelName = second as String
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.createFailure(PluginError(code, message, details))
                        callback.deliver(ResultBox(failure))
                    } else if (reply[0] == null) {
                        val failure = FailureFactory.createFailure(
                            PluginError(
                                "null-error",
                                "Flutter api returned null value for non-null return value.",
                                "",
                            )
                        )
                        callback.deliver(ResultBox(failure))
                    } else {
                        // This cast throws a ClassCastException if the element is not a Boolean.
                        val flag = reply[0] as Boolean
                        callback.deliver(ResultBox(flag))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    val failure = FailureFactory.createFailure(PluginError("channel-error", message, ""))
                    callback.deliver(ResultBox(failure))
                }
            }
        }
    }
}
