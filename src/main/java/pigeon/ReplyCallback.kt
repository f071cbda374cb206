/*
 * Receives a channel reply's result, wrapped in a ResultBox.
 */
package pigeon

import kotlinruntime.ResultBox

fun interface ReplyCallback {
    fun deliver(result: ResultBox)
}
