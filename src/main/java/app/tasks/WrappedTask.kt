/*
 * Turns a plain function into a Task whose execute calls it once and returns -1.
 */
package app.tasks

class WrappedTask(private val delegate: () -> Unit,
                   name: String,
                   daemon: Boolean,
                   message: String,
                   sticky: Boolean
) : Task(name, daemon) {

    override fun execute(): Long {
        delegate()
        return -1L
    }
}
