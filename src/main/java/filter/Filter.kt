package filter

/**
 * Tells whether an item is kept.
 */
fun interface Filter<T> {
    fun accept(item: T): Boolean
}
