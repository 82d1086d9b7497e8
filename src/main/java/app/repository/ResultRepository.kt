package app.repository

import com.velsazo.mijnstucommapp.models.results.Result
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.network.NetworkResponse

/**
 * [ResultRepository] is used to obtain results.
 */
class ResultRepository : BaseRepository() {

    fun refreshStatusMessages() {
        val explorerService = explorerService
        // If explorerService is null, nothing is requested. The refreshed response is discarded.
        explorerService?.getStudyResults("")?.refresh { this.ignoreResult(it) }
    }

    private fun ignoreResult(response: NetworkResponse) {

    }

    fun getResults(type: String, forced: Boolean): MutableLiveData<Resource<List<Result>>> {
        val data = MutableLiveData<Resource<List<Result>>>()

        // An empty type is sent as a null reference, so "" and no type request the same results.
        val reference = if (type == "") null else type
        refreshInto(explorerService?.getStudyResults(reference), data, forced)

        return data
    }
}
