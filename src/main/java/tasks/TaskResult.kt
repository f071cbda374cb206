/*
 * Task outcome: a success flag and the failure's exception, which may be null.
 */
package tasks

interface TaskResult {
    val isSuccessful: Boolean
    val exception: Exception?
}
