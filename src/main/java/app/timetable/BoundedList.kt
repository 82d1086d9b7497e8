package app.timetable

/**
 * A list that holds at most [maxSize] items; adding one more drops the oldest.
 */
class BoundedList<T>(private val maxSize: Int) : ArrayList<T>() {

    override fun add(element: T): Boolean {
        if (size >= maxSize) removeAt(0)
        return super.add(element)
    }
}
