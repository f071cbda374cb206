package futures

import androidx.concurrent.futures.CallbackToFutureAdapter

typealias FutureCompleter = CallbackToFutureAdapter.Completer<Any?>
