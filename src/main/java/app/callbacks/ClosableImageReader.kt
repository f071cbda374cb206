/*
 * Wraps an optional image reader source and is itself an ImageReaderSource.
 */
package app.callbacks

import cameracore.ImageReaderSource

class ClosableImageReader(@JvmField val reader: ImageReaderSource?) : ImageReaderSource
