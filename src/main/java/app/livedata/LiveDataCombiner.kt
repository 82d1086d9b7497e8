package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Combines LiveData sources into one LiveData that is computed again whenever a source changes.
 */
object LiveDataCombiner {

    /**
     * The function also runs while a source has no value yet, with null in its place.
     */
    @JvmStatic
    fun <A, B, R> combine(first: LiveData<A>, second: LiveData<B>, combiner: (A?, B?) -> R): LiveData<R> {
        val result = MediatorLiveData<R>()
        val update = { result.value = combiner(first.value, second.value) }
        result.addSource(first) { update() }
        result.addSource(second) { update() }
        return result
    }

    @JvmStatic
    fun <A, B, C, R> combine(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>,
                             combiner: (A?, B?, C?) -> R): LiveData<R> {
        val result = MediatorLiveData<R>()
        val update = { result.value = combiner(first.value, second.value, third.value) }
        result.addSource(first) { update() }
        result.addSource(second) { update() }
        result.addSource(third) { update() }
        return result
    }

    /**
     * The function runs only while both sources hold a value; until then the result has none.
     */
    @JvmStatic
    fun <A, B, R> combineNonNull(first: LiveData<A>, second: LiveData<B>, combiner: (A, B) -> R): LiveData<R> {
        val result = MediatorLiveData<R>()
        val update = {
            val a = first.value
            val b = second.value
            if (a != null && b != null) result.value = combiner(a, b)
        }
        result.addSource(first) { update() }
        result.addSource(second) { update() }
        return result
    }
}
