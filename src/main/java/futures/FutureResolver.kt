package futures

import androidx.concurrent.futures.CallbackToFutureAdapter

typealias FutureResolver = CallbackToFutureAdapter.Resolver<Any?>
