/*
 * Optional image reader source, wrapped so it can be passed as one.
 */
package app.callbacks

import cameracore.ImageReaderSource

class TaggedImageReader(@JvmField val reader: ImageReaderSource?) : ImageReaderSource
