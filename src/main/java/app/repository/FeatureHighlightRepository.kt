package app.repository

import android.content.Context
import com.velsazo.mijnstucommapp.VelsaZoApplication
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.whats_new.FeatureHighlight

/**
 * The feature highlights of the Terra backend for the What's new screen, and the ids already stored.
 */
class FeatureHighlightRepository : BaseRepository() {

    private val preferences = VelsaZoApplication.getAppContext().getSharedPreferences("feature_highlights", Context.MODE_PRIVATE)

    /**
     * Only a successful response reaches the callback.
     */
    fun observe(callback: (List<FeatureHighlight>) -> Unit) {
        terraApi.getFeatureHighlights().enqueue { response -> response.data?.let(callback) }
    }

    fun isFirstLaunch(): Boolean = SharedPreferencesLocalStorage.getInstance().isFirstRun()

    fun storeHighlightIds(ids: Set<String>) {
        preferences.edit().putStringSet("highlight_ids", ids).apply()
    }
}
