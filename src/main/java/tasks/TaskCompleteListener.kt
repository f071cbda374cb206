/*
 * Callback invoked with a task's result when the task finishes.
 */
package tasks

fun interface TaskCompleteListener {
    fun onComplete(completedTask: TaskResult)
}
