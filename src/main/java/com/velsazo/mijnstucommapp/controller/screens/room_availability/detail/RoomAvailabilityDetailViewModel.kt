/*
 * Loads one room's location details and turns them into view state. setRoomNameAndId stores the
 * room and starts a fetch, and onLoad and onRefresh fetch again. Each fetch adds the repository's
 * LiveData as a source of locationDetails. handleLocationCall tracks loading and publishes only
 * successful data. A forever observer mirrors locationDetails into hasData until onCleared, and
 * the public mappers derive the detail rows, an emptiness flag and the availability colour from
 * the same LiveData.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.base.DetailItem
import app.resource.ErrorType
import app.resource.Resource
import app.repository.RoomAvailabilityRepository
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.roomavailability.Availability
import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.rocwestbrabant.R

class RoomAvailabilityDetailViewModel : BaseViewModel() {

    companion object {
        private fun mapLocationDetailsToItems(
            viewModel: RoomAvailabilityDetailViewModel,
            locationDetails: LocationDetails
        ): List<DetailItem> {
            // Static bridge to the private buildItems so the Transformations lambda can use it.
            return viewModel.buildItems(locationDetails)
        }

        /**
         * True when any of these holds: the name is null or empty, the status is missing, or the
         * capacity is null or 0. A room with a name and a status but capacity 0 still counts as
         * empty.
         */
        private fun isEmptyLocation(location: LocationDetails) =
            location.name.isNullOrEmpty() || location.status == null || location.capacity == null || location.capacity == 0

        /**
         * Handle the result of RoomAvailabilityRepository#getLocationDetails
         */
        private fun handleLocationCall(
            viewModel: RoomAvailabilityDetailViewModel,
            resource: Resource<LocationDetails>
        ) {
            // isLoading stays true only while the resource reports LOADING. Loading and error
            // results return before publishing, so the last good details stay on screen.
            viewModel.isLoading.value = resource.status == ErrorType.LOADING
            if (!resource.isSuccess) return
            // A successful resource with null data publishes null, which the hasData observer
            // turns into false.
            viewModel.locationDetails.value = resource.data
        }

        /**
         * Updates boolean livedata value based on if the locationDetails is null or not.
         */
        private fun updateHasLocation(
            viewModel: RoomAvailabilityDetailViewModel,
            locationDetails: LocationDetails?
        ) {
            viewModel.hasData.value = locationDetails != null
        }
    }

    private lateinit var roomNameAndId: RoomNameAndId

    // Viewstate Live Data
    val locationDetails = MediatorLiveData<LocationDetails>()

    // Repositories
    private val roomAvailabilityRepository: RoomAvailabilityRepository by lazy { RoomAvailabilityRepository() }

    /**
     * Kept as a field so the exact instance passed to observeForever can be removed in onCleared.
     */
    private val updateHasLocationObserver = Observer<LocationDetails> { locationDetails ->
        updateHasLocation(this, locationDetails)
    }

    //
    // LifeCycle hooks
    //

    override fun onLoad() {
        getLocationDetails(false)
    }

    override fun onRefresh() {
        // Marks a pull-to-refresh and asks the repository to bypass any cached result.
        isRefreshing.value = true
        getLocationDetails(true)
    }

    init {
        // observeForever because a ViewModel has no lifecycle owner; without the removal in
        // onCleared this observer would outlive the view model.
        locationDetails.observeForever(updateHasLocationObserver)
    }

    override fun onCleared() {
        super.onCleared()
        locationDetails.removeObserver(updateHasLocationObserver)
    }

    //
    // Actions
    //

    fun setRoomNameAndId(roomNameAndId: RoomNameAndId) {
        this.roomNameAndId = roomNameAndId
        // Fetches immediately, without waiting for onLoad.
        getLocationDetails(false)
    }

    /**
     * Null details, a null status or an unknown availability all fall back to disabled gray.
     */
    fun getAvailabilityColor(locationDetails: LocationDetails?): Int = when (locationDetails?.status?.availability) {
        Availability.AVAILABLE -> ResourcesUtil.getColor(R.color.default_green)
        Availability.UNAVAILABLE -> ResourcesUtil.getColor(R.color.default_red)
        Availability.POSSIBLY_AVAILABLE -> ResourcesUtil.getColor(R.color.default_orange)
        else -> ResourcesUtil.getColor(R.color.disabled_gray)
    }

    /**
     * Each call returns a new mapped LiveData over locationDetails.
     */
    fun getDetailItems(): LiveData<List<DetailItem>> =
        Transformations.map(locationDetails) { locationDetails ->
            mapLocationDetailsToItems(this, locationDetails)
        }

    fun isLocationEmpty(): LiveData<Boolean> =
        Transformations.map(locationDetails) { location ->
            isEmptyLocation(location)
        }

    /**
     * Rows are added in a fixed order: reserved, then availability, then capacity. Example:
     * UNAVAILABLE with capacity 12 gives reserved, availability and "12". AVAILABLE with a null
     * capacity gives only the availability row.
     */
    private fun buildItems(locationDetails: LocationDetails): List<DetailItem> {
        val detailItems = mutableListOf<DetailItem>()
        if (locationDetails.status?.availability == Availability.UNAVAILABLE) {
            detailItems.add(createReservedItem(locationDetails))
        }
        if (locationDetails.status != null) {
            detailItems.add(createAvailabilityDetailItem(locationDetails))
        }
        if (locationDetails.capacity != null && locationDetails.capacity != 0) {
            // The !! restates the null check just above on the property.
            detailItems.add(createCapacityItem(locationDetails.capacity!!))
        }

        return detailItems
    }

    private fun createReservedItem(locationDetails: LocationDetails): DetailItem {
        // status.until is parsed as UTC and shown as the reservation end.
        val till = DateTimeUtils.parseDateTimeUtc(locationDetails.status?.until)
        return DetailItem(
            R.string.room_availability_detail_reserved,
            DateTimeStringUtils.getTillDateAtTime(till, ResourcesUtil.context),
            R.drawable.ic_timetable
        )
    }

    private fun createAvailabilityDetailItem(locationDetails: LocationDetails): DetailItem {
        // Defensive path that logs a NullPointerException and returns the availability row with an
        // empty value instead of throwing.
        if (locationDetails.status == null || locationDetails.status?.availability == null) {
            val errorTag = "${tag}_getAvailabilityDetailItem() - locationDetails, getStatus or getAvailability == null"
            logger.logError(errorTag, NullPointerException())
            return DetailItem(R.string.room_availability_detail_available, "", R.drawable.ic_timetable)
        }

        val availabilityText = when (locationDetails.status?.availability) {
            // When a room is taken, the text shows the next status's from–until range if there is
            // one. Otherwise it shows the current status's end time.
            Availability.UNAVAILABLE -> if (locationDetails.nextStatus != null) {
                val nextStatusFrom = DateTimeUtils.parseDateTimeUtc(locationDetails.nextStatus?.from)
                val nextStatusUntil = DateTimeUtils.parseDateTimeUtc(locationDetails.nextStatus?.until)
                DateTimeStringUtils.getRoomAvailabilityRange(nextStatusFrom, nextStatusUntil, ResourcesUtil.context)
            } else {
                val from = DateTimeUtils.parseDateTimeUtc(locationDetails.status?.until)
                DateTimeStringUtils.getFromDateTimeAndTime(from)
            }

            Availability.POSSIBLY_AVAILABLE -> ResourcesUtil.getString(R.string.room_availability_detail_possibly_available)

            else -> {
                // AVAILABLE, and any other availability, formats status.until the same way as
                // UNAVAILABLE without a nextStatus.
                val from = DateTimeUtils.parseDateTimeUtc(locationDetails.status?.until)
                DateTimeStringUtils.getFromDateTimeAndTime(from)
            }
        }

        return DetailItem(R.string.room_availability_detail_available, availabilityText, R.drawable.ic_timetable)
    }

    private fun createCapacityItem(capacity: Int): DetailItem {
        // The capacity is shown as plain digits, so 12 becomes "12".
        return DetailItem(R.string.room_availability_detail_capacity, "$capacity", R.drawable.ic_staffmembers)
    }

    //
    // Api calls
    //

    private fun getLocationDetails(forceRefresh: Boolean) {
        isLoading.value = true
        // roomNameAndId must have been set by setRoomNameAndId before onLoad, onRefresh or this
        // call runs; reading the lateinit earlier throws. Loading is raised before the request so
        // the indicator shows before the first Resource arrives.
        locationDetails.addSource(roomAvailabilityRepository.getLocationDetails(roomNameAndId.id, forceRefresh)) { resource ->
            handleLocationCall(this, resource)
        }
    }
}
