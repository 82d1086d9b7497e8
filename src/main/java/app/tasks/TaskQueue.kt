package app.tasks

/** A named queue that [Task]s attach to; its name prefixes each task's log line. */
class TaskQueue(val name: String)
