package app.tasks

import java.util.logging.Logger

/** The logger that task log lines are written to. */
object Logs {
    val logger: Logger = Logger.getLogger(TaskQueue::class.java.name)
}
