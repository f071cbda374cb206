/*
 * Completes a ResolvableFuture at construction and passes every ListenableFuture call to it.
 * Listeners added later therefore run at once with the stored outcome.
 */
package futureutils

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture

/**
 * An already completed future: kind 1 fails with [value], which is then a Throwable; any other
 * kind succeeds with it.
 */
class ImmediateFuture(kind: Int, value: Any?) : ListenableFuture<Any?> by ResolvableFuture.create<Any?>().apply({
    when (kind) {
        1 -> setException(value as Throwable)
        else -> set(value)
    }
})
