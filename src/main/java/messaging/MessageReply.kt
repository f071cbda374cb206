/*
 * Callback that receives a message reply, which may be null.
 */
package messaging

fun interface MessageReply {
    fun reply(reply: Any?)
}
