/*
 * Empty configuration object handed to the renderer's init.
 */
package app.callbacks

class RendererConfig
