/*
 * Builds an instance from a container that supplies its dependencies.
 */
package components

fun interface InstanceFactory {
    fun create(container: DependencyContainer): Any?
}
