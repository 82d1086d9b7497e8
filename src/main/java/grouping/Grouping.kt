package grouping

import filter.Filter

/**
 * A list to filter and then group; groups keep the order in which their keys first occur.
 */
class Grouping<T> private constructor(private val items: List<T>) {

    /**
     * A null filter keeps every item.
     */
    fun filter(filter: Filter<T>?): Grouping<T> = if (filter == null) this else Grouping(items.filter { filter.accept(it) })

    fun <K> groupBy(key: GroupKey<T, K>): Map<K, List<T>> = items.groupBy { key.keyOf(it) }

    companion object {
        /**
         * A null list groups as an empty one.
         */
        @JvmStatic
        fun <T> from(items: List<T>?): Grouping<T> = Grouping(items ?: emptyList())
    }
}

/**
 * The key an item is grouped under.
 */
fun interface GroupKey<T, K> {
    fun keyOf(item: T): K

    companion object {
        @JvmStatic
        fun <T, K> of(key: (T) -> K): GroupKey<T, K> = GroupKey { key(it) }
    }
}
