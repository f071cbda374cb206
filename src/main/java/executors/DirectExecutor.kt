package executors

typealias DirectExecutor = androidx.concurrent.futures.DirectExecutor
