/*
 * Loads lists of dynamic content, with the service chosen once at construction. The request goes
 * to the explorer or the Terra API, and each public call fills a new LiveData through refreshInto.
 */
package app.repository

import com.velsazo.mijnstucommapp.config.ApiService
import com.velsazo.mijnstucommapp.models.content.DynamicContent
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.network.NetworkCall

class DynamicContentRepository(apiService: ApiService?) : BaseRepository() {

    private val apiService: ApiService?

    init {
        this.apiService = apiService
    }

    fun getDynamicContent(type: String?, forced: Boolean): MutableLiveData<Resource<List<DynamicContent>>> {
        val data = MutableLiveData<Resource<List<DynamicContent>>>()

        refreshInto(getDynamicContent(type), data, forced)

        return data
    }

    /**
     * A null service falls back to explorer. For Terra a null type becomes "0", so
     * getDynamicContent(null, false) on a TERRA repository sends type "0". Explorer receives the
     * type unchanged, null included.
     */
    private fun getDynamicContent(type: String?): NetworkCall<List<DynamicContent>> {
        if (apiService == null) {
            return explorerApi.getDynamicContent(type)
        }

        return when (apiService) {
            ApiService.EXPLORER -> explorerApi.getDynamicContent(type)
            ApiService.TERRA -> {
                val terraType = type ?: "0"
                terraApi.getDynamicContent(terraType)
            }
        }
    }
}
