package cameracore

/**
 * Surface with a released flag; release only sets it, and calling it again keeps it true.
 */
open class SurfaceHandle {
    @JvmField var released = false

    fun release() {
        released = true
    }
}
