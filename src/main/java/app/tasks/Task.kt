package app.tasks

/**
 * Task that can belong to at most one [TaskQueue].
 *
 * @param name Name of this task, also returned by [toString].
 */
abstract class Task(val name: String, val daemon: Boolean = true) {

    var queue: TaskQueue? = null
        private set

    /**
     * Attaching to the same queue again does nothing; attaching to a second queue throws.
     */
    fun initQueue(queue: TaskQueue) {
        if (this.queue === queue) return // No change.
        if (this.queue != null) {
            throw IllegalStateException("task is in multiple queues")
        }
        this.queue = queue
    }

    var nextExecution = -1L

    abstract fun execute(): Long

    override fun toString() = name
}
