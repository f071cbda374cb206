/*
 * Renderer input formats: DEFAULT, or YUV for HDR input that has a camera transform.
 */
package glutil

enum class InputFormat {
    DEFAULT,
    YUV,
}
