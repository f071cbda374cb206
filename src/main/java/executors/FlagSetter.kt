/*
 * Runnable that sets the shared flag to true when it runs.
 */
package executors

import java.util.concurrent.atomic.AtomicBoolean

class FlagSetter(@JvmField val flag: AtomicBoolean, @JvmField val kind: Int) : Runnable {
    override fun run() {
        flag.set(true)
    }
}
