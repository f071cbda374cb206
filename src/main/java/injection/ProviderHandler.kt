/*
 * Callback that receives a value provider, which may be null.
 */
package injection

fun interface ProviderHandler {
    fun handle(provider: ValueProvider?)
}
