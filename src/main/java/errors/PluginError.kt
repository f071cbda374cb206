/*
 * Throwable for plugin replies, with an error code and optional details.
 */
package errors

class PluginError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : Throwable(message)
