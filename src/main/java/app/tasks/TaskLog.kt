/*
 * Writes task event log lines and formats nanosecond durations compactly.
 */
package app.tasks

fun Task.log(queue: TaskQueue, message: String) = writeLog(this, queue, message)

/** Formats [duration], given in nanoseconds, in s, ms or µs, padded to six characters.  */
fun formatDuration(duration: Long): String {
    val value: String
    value = when {
        duration <= -999500000 -> ((duration - 500000000) / 1000000000).toString() + " s "
        duration <= -999500 -> ((duration - 500000) / 1000000).toString() + " ms"
        duration <= 0 -> ((duration - 500) / 1000).toString() + " µs"
        // Cutoffs sit where rounding would reach 1000: 999499 ns gives 999 µs, while 999500 ns
        // gives 1 ms. Negative values round half away from zero, so -1500 gives -2 µs.
        duration < 999500 -> ((duration + 500) / 1000).toString() + " µs"
        duration < 999500000 -> ((duration + 500000) / 1000000).toString() + " ms"
        else -> ((duration + 500000000) / 1000000000).toString() + " s "
    }
    return String.format("%6s", value)
}

private fun writeLog(task: Task, queue: TaskQueue, message: String) {
    Logs.logger.fine(
        "${queue.name} ${String.format("%-22s", message)}: ${task.name}"
    )
}
