/*
 * Reads a version string from an Android Context.
 */
package platforminfo

import android.content.Context

fun interface VersionExtractor {
    fun extract(context: Context): String
}
