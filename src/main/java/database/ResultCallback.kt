/*
 * Receives a database operation's result, wrapped in a ResultBox.
 */
package database

import kotlinruntime.ResultBox

fun interface ResultCallback {
    fun deliver(result: ResultBox)
}
