/*
 * Transaction result: a value plus flags for aborted and for ending in an exception.
 */
package database

class TransactionOutcome(@JvmField val value: Any?, @JvmField val aborted: Boolean, @JvmField val exception: Boolean)
