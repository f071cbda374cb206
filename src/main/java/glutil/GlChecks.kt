package glutil

/**
 * Guards for renderer calls. check throws IllegalStateException when the initialized flag or the
 * calling thread is not the expected one.
 */
object GlChecks {
    @JvmStatic
    fun checkInitialized(initialized: Boolean, expected: Boolean) {
        check(initialized == expected) { "Renderer initialized is $initialized, expected $expected" }
    }

    @JvmStatic
    fun checkGlThread(glThread: Thread?) {
        check(Thread.currentThread() === glThread) { "Not on the GL thread" }
    }
}
