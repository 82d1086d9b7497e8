package results

import com.velsazo.mijnstucommapp.models.results.Result

/**
 * A click on a result row.
 */
interface ResultsActions {
    fun navigateToResultDetail(result: Result)
}
