/*
 * Checks how formatDuration rounds nanosecond counts to a single unit, and that a WrappedTask can
 * be bound to only one TaskQueue while keeping its name.
 */
package app.tasks

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class TaskTest {
    @Test
    fun durationsRoundToTheNearestUnit() {
        // 1,500,000 ns is 1.5 ms and rounds to 2 ms. 999,500,000 ns rounds to 1000 ms, which
        // carries over to 1 s.
        assertEquals("  2 ms", formatDuration(1_500_000))
        assertEquals(" -2 µs", formatDuration(-1_500))
        assertEquals("  1 s ", formatDuration(999_500_000))
    }

    @Test
    fun aTaskBelongsToOneQueueAndKeepsItsName() {
        val task = WrappedTask({}, "sync", true, "message", false)
        val queue = TaskQueue("main")
        task.initQueue(queue)
        // Binding again to the same queue is accepted, and only a different queue throws.
        task.initQueue(queue)
        assertEquals("sync", task.toString())
        assertThrows(IllegalStateException::class.java) { task.initQueue(TaskQueue("other")) }
    }
}
