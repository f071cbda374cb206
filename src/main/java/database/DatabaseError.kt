/*
 * Throwable carrying a database error code, a message and optional details.
 */
package database

class DatabaseError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : Throwable(message)
