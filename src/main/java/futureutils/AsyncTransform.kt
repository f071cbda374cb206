/*
 * Maps an input to a future, for chaining asynchronous steps.
 */
package futureutils

import com.google.common.util.concurrent.ListenableFuture

fun interface AsyncTransform {
    fun apply(input: Any?): ListenableFuture<*>
}
