/*
 * Value pair of a library name and its version string.
 */
package platforminfo

data class VersionEntry(val name: String, val version: String)
