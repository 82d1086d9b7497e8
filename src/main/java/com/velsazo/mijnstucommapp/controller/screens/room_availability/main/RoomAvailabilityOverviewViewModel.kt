/*
 * Drives room search. Text of two or more characters starts a repository search whose LiveData
 * becomes the only source of rooms, and shorter text clears the list. A forever observer mirrors
 * rooms into hasData. The other LiveData derive from rooms and the search text: whether there is
 * search text, whether the list is empty, which empty message to show, and a screen state combined
 * with connectivity. openRoomDetail sends the chosen room to the detail screen.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.base.BaseViewModel.EmptyState
import app.livedata.SingleLiveEvent
import app.resource.ErrorType
import app.resource.Resource
import app.livedata.LiveDataCombiner
import app.repository.RoomAvailabilityRepository
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.rocwestbrabant.R

class RoomAvailabilityOverviewViewModel : BaseViewModel() {

    companion object {
        private fun isEmptyList(items: List<RoomNameAndId>) =
            items.isEmpty()

        private fun hasSearchText(searchString: String?) =
            !(searchString == null || searchString.isEmpty())

        /**
         * Sets hasData based on whether there are rooms.
         */
        private fun updateHasRooms(viewModel: RoomAvailabilityOverviewViewModel, rooms: List<RoomNameAndId>) {
            // hasData is true exactly when the list has at least one room.
            viewModel.hasData.value = rooms.isEmpty().not()
        }

        /**
         * Handle the result of RoomAvailabilityRepository#searchRooms
         */
        private fun handleRoomsCall(
            viewModel: RoomAvailabilityOverviewViewModel,
            resource: Resource<List<RoomNameAndId>?>
        ) {
            // Only successful results replace rooms; loading and error results just update
            // isLoading.
            viewModel.isLoading.value = resource.status == ErrorType.LOADING
            if (!resource.isSuccess) return
            viewModel.rooms.value = resource.data
        }

        /**
         * Resolves the screen state from the rooms and the internet state.
         */
        private fun resolveState(rooms: List<RoomNameAndId>?, isOnline: Boolean?): EmptyState {
            // Offline with no rooms gives NO_INTERNET. Online or unknown connectivity with no
            // rooms gives NO_DATA. Any rooms give DONT_SHOW, even offline.
            return if (isOnline == false && (rooms.isNullOrEmpty())) {
                EmptyState.NO_INTERNET
            } else if (rooms.isNullOrEmpty()) {
                EmptyState.NO_DATA
            } else {
                EmptyState.DONT_SHOW
            }
        }
    }

    // Data Live Data
    val rooms: MediatorLiveData<List<RoomNameAndId>> = MediatorLiveData()

    // View State Live Data
    val emptyMessageRes: MutableLiveData<Int> = MediatorLiveData()

    private val searchString = SingleLiveEvent<String>()

    // The latest search's source; a newer search or a cleared text detaches it.
    private var roomsSource: LiveData<Resource<List<RoomNameAndId>>>? = null

    // Repositories
    private val roomAvailabilityRepository: RoomAvailabilityRepository by lazy { RoomAvailabilityRepository() }

    private val roomsObserver = Observer<List<RoomNameAndId>> { rooms ->
        updateHasRooms(this, rooms)
    }

    init {
        // Starting from an empty list makes hasData and the empty state well defined before any
        // search; setEmptyMessage(true) selects the initial empty-state text.
        rooms.value = ArrayList()
        setEmptyMessage(true)

        rooms.observeForever(roomsObserver)
    }

    fun getHasSearchText(): LiveData<Boolean> {
        return Transformations.map(searchString) {
            return@map hasSearchText(it)
        }
    }

    fun getEmptyState(): LiveData<Boolean> {
        return Transformations.map(rooms) {
            return@map isEmptyList(it)
        }
    }

    //
    // Routing
    //

    fun openRoomDetail(roomNameAndId: RoomNameAndId) {
        analytics.trackRoomDetailOpened()
        // The "ROOM_AVAILABILITY" key is the one RoomAvailabilityDetailFragment reads from its
        // arguments.
        navigate(R.id.action_Locations_to_LocationsDetail, false, "ROOM_AVAILABILITY", roomNameAndId)
    }

    //
    // Actions
    //

    fun onSearchTextChanged(searchText: CharSequence) {
        // Fewer than 2 characters clears the results without querying the repository, and drops a
        // pending search.
        if (searchText.length < 2) {
            roomsSource?.let { rooms.removeSource(it) }
            isLoading.value = false
            rooms.value = ArrayList()
            setEmptyMessage(searchText.length <= 2)
            return
        }
        // Example: "ab" passes the length check, records the text and starts a search.
        searchString.value = searchText.toString()
        setEmptyMessage(false)
        fetchRooms(searchText.toString())
    }

    private fun fetchRooms(searchString: String) {
        // Detaching the previous source keeps late results from an older query from overwriting
        // the list. The also call stores the new source before it is attached.
        roomsSource?.let { rooms.removeSource(it) }
        rooms.addSource(roomAvailabilityRepository.searchRooms(searchString).also { roomsSource = it }) { resource ->
            handleRoomsCall(this, resource)
        }
    }

    private fun setEmptyMessage(hasSearchText: Boolean) {
        // true selects room_availability_empty_state and false selects
        // room_availability_no_search_result.
        emptyMessageRes.value = if (hasSearchText) R.string.room_availability_empty_state
        else R.string.room_availability_no_search_result
    }

    // ViewState Screen
    fun getScreenState(): LiveData<EmptyState> =
            LiveDataCombiner.combine(rooms, connectivity) { roomList, online ->
                resolveState(roomList, online)
            }

    //
    // Lifecycle
    //

    override fun onCleared() {
        super.onCleared()
        // Matches the observeForever in init.
        rooms.removeObserver(roomsObserver)
    }
}
