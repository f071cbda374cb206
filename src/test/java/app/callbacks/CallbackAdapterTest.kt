/*
 * Exercises CallbackAdapter, which takes a number for its kind plus captured values and acts as
 * whichever callback interface a test calls on it, with Robolectric shadows for Android. Each test
 * builds adapters of one kind and drives them with fake collaborators, futures from
 * CallbackToFutureAdapter or recording lambdas. It then checks the results, logs or trace
 * sections. The result and failure helpers wait at most five seconds, so a future that never
 * completes fails the test instead of hanging it.
 */
package app.callbacks

import android.content.Context
import android.content.ContextWrapper
import android.hardware.camera2.CameraManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import camera2.CaptureSessionBase
import camera2.CaptureSessionStarter
import camera2.FocusMeteringController
import cameracore.ClosedSurfaceException
import cameracore.ImageAvailableListener
import cameracore.ImageReaderSource
import cameracore.SurfaceHandle
import components.ComponentSpec
import database.DatabaseError
import database.TransactionOutcome
import dualprocessing.DualGlProcessor
import errors.PluginError
import futureutils.FutureFactory
import glutil.InputFormat
import injection.ProviderHandler
import injection.ValueProvider
import kotlin.jvm.internal.Ref
import kotlinruntime.ResultBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTrace
import platforminfo.VersionEntry
import platforminfo.VersionExtractor
import processing.GlProcessor
import tasks.TaskResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun result(future: Future<*>): Any? = future.get(5, TimeUnit.SECONDS)

    /**
     * Unwraps the ExecutionException so a test can check the original throwable type; it fails the
     * test if the future succeeds.
     */
    private fun failure(future: Future<*>): Throwable =
        assertThrows(ExecutionException::class.java) { result(future) }.cause!!

    /**
     * A failed task whose exception may be null, so the unknown-error path can be reached.
     */
    private fun task(exception: Exception?) = object : TaskResult {
        override val isSuccessful = false
        override val exception = exception
    }

    @Test
    fun imageForwardingHandsOnTheCapturedReader() {
        val seen = ArrayList<ImageReaderSource?>()
        val closable = ClosableImageReader(null)
        val tagged = TaggedImageReader(null)
        // Kinds 1 and 3 both pass on the captured reader and ignore the argument, so the list
        // holds closable, then tagged.
        CallbackAdapter(1, closable, ImageAvailableListener { seen.add(it) }).onImageAvailable(tagged)
        CallbackAdapter(3, tagged, ImageAvailableListener { seen.add(it) }).onImageAvailable(closable)
        assertEquals(listOf(closable, tagged), seen)
    }

    @Test
    fun captureSessionStartPreparesThenReleasesAndReturnsTheOpenFuture() {
        val surface = ProcessingSurface()
        val open = FutureFactory.immediate("open")
        val starter = object : CaptureSessionStarter {
            // prepare checks that the surface is not yet released, which proves prepare runs
            // before the release.
            override fun prepare() = assertFalse(surface.released)
            override fun awaitOpen() = open
        }
        // Kind 18 returns the very future that awaitOpen gave.
        assertSame(open, CallbackAdapter(18, starter, surface).apply(null))
        assertTrue(surface.released)
    }

    @Test
    fun surfaceCheckFailsOnAnEmptyListOrAClosedSurface() {
        ShadowLog.clear()
        val surfaces = arrayListOf(SurfaceHandle(), SurfaceHandle())
        val adapter = CallbackAdapter(7, CaptureSessionBase(), surfaces)
        // A non-empty list with no nulls passes through unchanged and is logged under the
        // SyncCaptureSessionBase tag.
        assertEquals(listOf("a", "b"), result(adapter.apply(listOf("a", "b"))))
        assertTrue(ShadowLog.getLogsForTag("SyncCaptureSessionBase")[0].msg.contains("[a, b]"))
        // An empty list fails with IllegalArgumentException. A null at index 1 fails with a
        // ClosedSurfaceException naming surfaces[1], so list positions pair with surfaces.
        assertTrue(failure(adapter.apply(emptyList<Any>())) is IllegalArgumentException)
        val closed = failure(adapter.apply(listOf("a", null))) as ClosedSurfaceException
        assertSame(surfaces[1], closed.surface)
    }

    @Test
    fun inputFormatIsYuvOnlyForHdrWithTransformAndNeedsTheGlThread() {
        val processor = GlProcessor()
        val hdr = CallbackAdapter(3, processor, SurfaceRequestEntry(DynamicRange.HLG))
        val sdr = CallbackAdapter(3, processor, SurfaceRequestEntry(DynamicRange.SDR))
        // applyInputFormat must run on the GL executor, so each call is submitted there and
        // awaited.
        val onGl = { adapter: CallbackAdapter, transform: Boolean ->
            processor.glExecutor.submit { adapter.applyInputFormat(TransformInfo(transform)) }.get()
        }
        // Renderer init comes first, because applyInputFormat checks the initialized flag.
        result(CallbackToFutureAdapter.getFuture(CallbackAdapter(processor, RendererConfig())))
        val renderer = processor.renderer
        // SDR with a transform and HLG without one both keep DEFAULT and activate no texture.
        onGl(sdr, true)
        onGl(hdr, false)
        assertEquals(InputFormat.DEFAULT, renderer.inputFormat)
        assertEquals(0, renderer.activeTextureId)
        onGl(hdr, true)
        assertEquals(InputFormat.YUV, renderer.inputFormat)
        assertEquals(renderer.externalTextureId, renderer.activeTextureId)
        // After this reset, a second YUV call leaves the texture inactive, so activation happens
        // only on the switch into YUV.
        renderer.activeTextureId = 0
        onGl(hdr, true)
        assertEquals(0, renderer.activeTextureId)
        // Off the GL thread the call throws. On the GL thread, a cleared initialized flag makes it
        // fail too.
        assertThrows(IllegalStateException::class.java) { hdr.applyInputFormat(TransformInfo(true)) }
        renderer.initialized = false
        assertTrue(failure(processor.glExecutor.submit { hdr.applyInputFormat(TransformInfo(true)) }) is IllegalStateException)
    }

    @Test
    fun providerHandlersRunInOrderWithTheSameProvider() {
        val provider = object : ValueProvider {}
        val calls = ArrayList<Any?>()
        // Kind 0 with two handlers calls them in order, each with the same provider.
        CallbackAdapter(0, ProviderHandler { calls.add("first" to it) }, ProviderHandler { calls.add("second" to it) })
            .handle(provider)
        assertEquals(listOf("first" to provider, "second" to provider), calls)
    }

    @Test
    fun versionComponentReadsTheVersionFromTheContainersContext() {
        val extractor = VersionExtractor { it.packageName }
        // The container answers only for Context. Kind 11 pairs the name with what the extractor
        // reads from that context.
        val entry = CallbackAdapter(11, "lib", extractor).create { if (it == Context::class.java) context else null }
        assertEquals(VersionEntry("lib", context.packageName), entry)
    }

    @Test
    fun tracedFactoryEndsItsSectionEvenWhenTheFactoryThrows() {
        // Kind 0 with a name runs the factory inside a trace section of that name.
        assertEquals("made", CallbackAdapter(0, "make", ComponentSpec { "made" }).create { null })
        assertTrue(ShadowTrace.getPreviousSections().contains("make"))
        val failing = CallbackAdapter(0, "fail", ComponentSpec { throw IllegalStateException("boom") })
        assertThrows(IllegalStateException::class.java) { failing.create { null } }
        // No section is left open after the throw, so the section is ended on failure too.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    @Test
    fun databaseCompletionDeliversOnceUnitOrTheFailure() {
        val success = object : TaskResult {
            override val isSuccessful = true
            override val exception: Exception? = null
        }
        // Kinds 5, 6 and 9 share the same completion contract.
        for (kind in listOf(5, 6, 9)) {
            val results = ArrayList<Any?>()
            val deliver = database.ResultCallback { results.add(it.value) }
            // The BooleanRef guards delivery, so a second onComplete on the same adapter delivers
            // nothing.
            val once = CallbackAdapter(kind, Ref.BooleanRef(), deliver)
            once.onComplete(success)
            once.onComplete(task(Exception("late")))
            assertEquals(listOf(Unit), results)
            CallbackAdapter(kind, Ref.BooleanRef(), deliver).onComplete(task(Exception("lost")))
            // A failed task with no exception gives an error whose message starts with "Unknown
            // error setting".
            CallbackAdapter(kind, Ref.BooleanRef(), deliver).onComplete(task(null))
            val errors = results.drop(1).map { ResultBox.exceptionOrNull(it)!! }
            assertEquals("lost", errors[0].message)
            assertTrue(errors[1].message!!.startsWith("Unknown error setting"))
            // For kinds 5 and 9, every error is a DatabaseError with code firebase_database; for
            // kind 6, at least one is not.
            assertEquals(kind != 6, errors.all { it is DatabaseError && it.code == "firebase_database" })
        }
    }

    @Test
    fun cameraInitFillsTheIdsOrFailsAfterItsRetries() {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        shadowOf(manager).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics())
        var queued = 0
        // The executor counts each queued task and runs it at once, so retries happen inside the
        // same call.
        val runtime = CameraRuntime { queued++; it.run() }
        ShadowLog.clear()
        assertEquals(null, result(CallbackToFutureAdapter.getFuture(CallbackAdapter(0, runtime, context))))
        assertEquals(listOf("0", "1"), runtime.cameraIds)
        assertTrue(ShadowLog.getLogsForTag("CameraRuntime")[0].msg.contains("attempt 1"))
        // A context with no camera service makes every attempt throw NullPointerException.
        val noCamera = object : ContextWrapper(context) {
            override fun getSystemService(name: String): Any? = null
        }
        queued = 0
        assertTrue(failure(CallbackToFutureAdapter.getFuture(CallbackAdapter(0, runtime, noCamera))) is NullPointerException)
        // InitTask queues two retries, so the third counted task is the first attempt, which the
        // adapter also posts to the executor.
        assertEquals(InitTask.MAX_ATTEMPTS, queued)
    }

    @Test
    fun surfaceRecreationHandsOutTheCompleterAndTagsTheFuture() {
        val request = SurfaceRequestEntry(DynamicRange.SDR)
        val completer = AtomicReference<Completer<Any?>>()
        // Kind 2 stores the completer in the reference so the caller can complete it later.
        val future = CallbackToFutureAdapter.getFuture(CallbackAdapter(2, request, completer))
        // The future's description includes the request's hash code, which ties it to that
        // request.
        assertTrue(future.toString().contains("SurfaceRequest-surface-recreation(${request.hashCode()})"))
        completer.get().set("surface")
        assertEquals("surface", result(future))
    }

    @Test
    fun rendererInitRunsOnTheGlThread() {
        // For both processor types, init must run on that processor's own glExecutor thread.
        for (processor in listOf(GlProcessor(), DualGlProcessor())) {
            val adapter = if (processor is DualGlProcessor) CallbackAdapter(processor, RendererConfig())
            else CallbackAdapter(processor, RendererConfig())
            assertEquals(null, result(CallbackToFutureAdapter.getFuture(adapter)))
            assertTrue(processor.renderer.initialized)
            assertSame(processor.renderer.glThread, processor.glExecutor.submit<Thread> { Thread.currentThread() }.get())
        }
    }

    @Test
    fun cancellableActionCompletesWithItsResultOrExceptionAndSkipsOnceCancelled() {
        val direct = Executor { it.run() }
        // A direct executor runs the action at once, so the future is done with its value or its
        // exception.
        assertEquals(42, result(CallbackToFutureAdapter.getFuture(CallbackAdapter(direct) { 42 })))
        val thrown = failure(CallbackToFutureAdapter.getFuture(CallbackAdapter(direct) { throw IllegalStateException() }))
        assertTrue(thrown is IllegalStateException)
        val queue = ArrayList<Runnable>()
        var ran = false
        // Here the action waits in the queue. Cancelling the future before the queue drains means
        // the action never runs.
        val future = CallbackToFutureAdapter.getFuture(CallbackAdapter({ r: Runnable -> queue.add(r) }) { ran = true })
        future.cancel(true)
        queue.forEach { it.run() }
        assertFalse(ran)
    }

    @Test
    fun focusMeteringStartsOnTheControllersExecutor() {
        val action = MeteringAction()
        val queue = ArrayList<Runnable>()
        val controller = object : FocusMeteringController {
            override val executor = Executor { queue.add(it) }
            override fun startFocusAndMetering(completer: Completer<Any?>, action: MeteringAction) {
                completer.set(action)
            }
        }
        // Kind 1 only posts the start to the controller's executor, so the future stays pending
        // until the queued runnable runs.
        val future = CallbackToFutureAdapter.getFuture(CallbackAdapter(1, controller, action))
        assertFalse(future.isDone)
        queue.single().run()
        assertSame(action, result(future))
    }

    @Test
    fun transactionReplyStoresTheOutcomeOrTheFallbackAndCountsDown() {
        val outcome = TransactionOutcome("v", false, false)
        // The replies are a one-item outcome list, an error triple, a null item and a value that
        // is not a list.
        for (reply in listOf(listOf(outcome), listOf("code", "message", null), listOf(null), 42)) {
            val latch = CountDownLatch(1)
            val stored = Ref.ObjectRef<Any?>()
            CallbackAdapter(4, Pair(latch, stored), "channel").reply(reply)
            // Every reply counts the latch down, so a waiting thread is always released.
            assertEquals(0, latch.count)
            val value = stored.element as TransactionOutcome
            // Any reply other than the one-item outcome list stores a fallback with a null value
            // and both aborted and exception set.
            if (reply == listOf(outcome)) assertSame(outcome, value)
            else assertEquals(listOf(null, true, true), listOf(value.value, value.aborted, value.exception))
        }
    }

    /**
     * Sends each reply through one adapter and unwraps failures, so each position holds either a
     * value or the error.
     */
    private fun replies(kind: Int, vararg replies: Any?): List<Any?> {
        val results = ArrayList<Any?>()
        val adapter = CallbackAdapter(kind, pigeon.ReplyCallback { results.add(it.value) }, "channel")
        replies.forEach { adapter.reply(it) }
        return results.map { ResultBox.exceptionOrNull(it) ?: it }
    }

    @Test
    fun voidReplyDeliversUnitOrThePluginError() {
        // Kind 15: a one-item list gives Unit, a three-item list gives a PluginError built from
        // its code, message and details, and a value that is not a list gives a connection error
        // naming the channel.
        val (unit, error, channel) = replies(15, listOf("ignored"), listOf("code", "message", "details"), 42)
        assertEquals(Unit, unit)
        assertEquals("code", (error as PluginError).code)
        assertEquals("details", error.details)
        assertEquals("Unable to establish connection on channel: 'channel'.", (channel as PluginError).message)
    }

    @Test
    fun booleanReplyDeliversTheFlagOrThePluginError() {
        // Kind 16: a one-item list gives its boolean, a null item gives code null-error, and a
        // value that is not a list gives code channel-error.
        val (flag, nullError, error, channel) = replies(16, listOf(true), listOf(null), listOf("code", "m", null), 42)
        assertEquals(true, flag)
        assertEquals("null-error", (nullError as PluginError).code)
        assertEquals("code", (error as PluginError).code)
        assertEquals("channel-error", (channel as PluginError).code)
    }
}
