/*
 * Exception that names the surface found closed, so callers can tell which one.
 */
package cameracore

class ClosedSurfaceException(message: String, @JvmField val surface: SurfaceHandle) : Exception(message)
