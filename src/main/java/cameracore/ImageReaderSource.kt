/*
 * Interface with no members, used as the image reader source type.
 */
package cameracore

interface ImageReaderSource
