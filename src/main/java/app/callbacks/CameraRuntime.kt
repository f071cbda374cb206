/*
 * Holds the executor that camera setup runs on and the camera ids it finds.
 */
package app.callbacks

import java.util.concurrent.Executor

class CameraRuntime(@JvmField val executor: Executor) {
    @JvmField var cameraIds: List<String> = emptyList()
}
