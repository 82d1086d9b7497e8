/*
 * Registers and removes the user's presence for a room or event through the API, returning results
 * as LiveData filled by loadInto, and reports whether a registration is stored locally.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.presenceregistration.BeaconId
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage

class PresenceRepository : BaseRepository() {

    /**
     * True when the stored registered event is non-null and non-empty; this class only reads that
     * value.
     */
    val isPresenceRegistered: Boolean
        get() = !SharedPreferencesLocalStorage.getInstance().registeredPresenceRegistrationEvent.isNullOrEmpty()

    fun registerPresence(presenceRegistrationId: String, isEvent: Boolean): MutableLiveData<Resource<BeaconId>> {

        val data = MutableLiveData<Resource<BeaconId>>()
        val params = JsonObject()
        params.addProperty("object_id", presenceRegistrationId)
        // isEvent picks the type field: "event" when true, otherwise "room".
        val type = if (isEvent)
            "event"
        else
            "room"
        params.addProperty("type", type)

        loadInto(explorerApi.registerPresence(params), data)
        return data
    }

    fun unregisterPresence(presenceRegistrationId: String): MutableLiveData<Resource<Void>> {
        val data = MutableLiveData<Resource<Void>>()
        loadInto(explorerApi.deletePresence(presenceRegistrationId), data)
        return data
    }
}
