package futureutils

import listenable.ListenableResult

object FutureFactory {
    @JvmStatic
    fun immediate(value: Any?): ListenableResult = ImmediateFuture(0, value)
}
