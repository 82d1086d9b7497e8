package app.repository

import com.velsazo.mijnstucommapp.models.results.Result
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.network.NetworkResponse

/**
 * [ResultRepository] is used to obtain results.
 */
class ResultRepository : BaseRepository() {

    fun refreshResults() {
        // If the explorer API is null, nothing is requested. The refreshed response is discarded.
        explorerApi?.getStudyResults(null)?.enqueue { this.ignoreResult(it) }
    }

    private fun ignoreResult(response: NetworkResponse<List<Result>>) {

    }

    fun getResults(type: String, forced: Boolean): MutableLiveData<Resource<List<Result>>> {
        val data = MutableLiveData<Resource<List<Result>>>()

        // An empty type is sent as a null reference, so "" and no type request the same results.
        val reference = if (type == "") null else type
        refreshInto(explorerApi?.getStudyResults(reference), data, forced)

        return data
    }
}
