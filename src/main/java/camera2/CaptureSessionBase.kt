/*
 * Open class with no members, used as a capture session type.
 */
package camera2

open class CaptureSessionBase
