/*
 * Wraps an exception in a Kotlin Result failure, returned as Any for callback delivery.
 */
package results

object FailureFactory {
    @JvmStatic
    fun createFailure(exception: Throwable): Any = Result.failure<Any?>(exception)
}
