/*
 * Makes futures that have already succeeded with the given value, using kind 0.
 */
package futureutils

import com.google.common.util.concurrent.ListenableFuture

object FutureFactory {
    @JvmStatic
    fun immediate(value: Any?): ListenableFuture<*> = ImmediateFuture(0, value)
}
