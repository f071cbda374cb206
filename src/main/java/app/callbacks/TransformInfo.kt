/*
 * Carries a single flag: whether a camera transform applies to the frame.
 */
package app.callbacks

class TransformInfo(@JvmField val hasCameraTransform: Boolean)
