/*
 * Looks up a dependency by its class; the result may be null.
 */
package components

fun interface DependencyContainer {
    fun get(type: Class<*>): Any?
}
