/*
 * Runnable that does nothing, for places that need some action.
 */
package camera2

class NoOpAction : Runnable {
    override fun run() {
    }
}
