/*
 * Wraps a callback payload. exceptionOrNull takes the Throwable out of a Kotlin Result failure and
 * gives null for any other value, including a successful Result.
 */
package kotlinruntime

/**
 * The result handed to a callback: [value] is the payload, or a failure made by
 * [results.FailureFactory.createFailure].
 */
class ResultBox(@JvmField val value: Any?) {
    companion object {
        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? = (value as? Result<*>)?.exceptionOrNull()
    }
}
