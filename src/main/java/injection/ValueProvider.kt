/*
 * Interface with no members, for values handed to provider handlers.
 */
package injection

interface ValueProvider
