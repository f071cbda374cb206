/*
 * Component description holding the factory that builds its instance.
 */
package components

class ComponentSpec(@JvmField val factory: InstanceFactory)
