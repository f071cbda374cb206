package futureutils

import listenable.ListenableResult

fun interface AsyncTransform {
    fun apply(input: Any?): ListenableResult
}
