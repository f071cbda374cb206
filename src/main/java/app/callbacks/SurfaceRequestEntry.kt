/*
 * Surface request that records only the dynamic range it asks for.
 */
package app.callbacks

class SurfaceRequestEntry(@JvmField val dynamicRange: DynamicRange)
