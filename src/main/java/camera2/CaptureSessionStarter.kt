package camera2

import listenable.ListenableResult

interface CaptureSessionStarter {
    fun prepare()

    fun awaitOpen(): ListenableResult
}
