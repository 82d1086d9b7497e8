/*
 * Searches classrooms by free text and loads the details of one location by id. Both are explorer
 * calls wrapped by enqueueNetworkCall.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import androidx.lifecycle.MutableLiveData
import app.resource.Resource

class RoomAvailabilityRepository : BaseRepository() {

    /**
     * Unlike getLocationDetails, the search passes no forced flag.
     */
    fun searchRooms(query: String): MutableLiveData<Resource<List<RoomNameAndId>>> {
        return enqueueNetworkCall(explorerApi.searchClassrooms(query))
    }

    fun getLocationDetails(id: String, forced: Boolean): MutableLiveData<Resource<LocationDetails>> {
        return enqueueNetworkCall(explorerApi.getLocationDetails(id), forced)
    }
}
