package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * The same combining as [LiveDataCombiner], under the name part of the app calls it by, plus four sources.
 */
object LiveDataUtils {

    @JvmStatic
    fun <A, B, R> combine(first: LiveData<A>, second: LiveData<B>, combiner: (A?, B?) -> R): LiveData<R> =
        LiveDataCombiner.combine(first, second, combiner)

    @JvmStatic
    fun <A, B, C, R> combine(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>,
                             combiner: (A?, B?, C?) -> R): LiveData<R> =
        LiveDataCombiner.combine(first, second, third, combiner)

    /**
     * The function also runs while a source has no value yet, with null in its place.
     */
    @JvmStatic
    fun <A, B, C, D, R> combine(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, fourth: LiveData<D>,
                                combiner: (A?, B?, C?, D?) -> R): LiveData<R> {
        val result = MediatorLiveData<R>()
        val update = { result.value = combiner(first.value, second.value, third.value, fourth.value) }
        result.addSource(first) { update() }
        result.addSource(second) { update() }
        result.addSource(third) { update() }
        result.addSource(fourth) { update() }
        return result
    }
}
