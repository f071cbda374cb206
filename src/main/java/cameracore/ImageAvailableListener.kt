/*
 * Callback told when a reader has an image; the reader may be null.
 */
package cameracore

fun interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderSource?)
}
