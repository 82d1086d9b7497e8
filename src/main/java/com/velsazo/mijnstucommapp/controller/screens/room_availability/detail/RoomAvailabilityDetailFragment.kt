/*
 * Shows one room's location details: on view creation it sets up the detail list, swipe refresh
 * and progress colour, then subscribes to the view model's locationDetails and hands it the room
 * passed in the arguments. Passing the room is what starts the view model's fetch. Each value the
 * view model publishes is written into the data-bound layout through the companion helper.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.base.BaseFragment
import app.base.GenericDetailAdapter
import app.binding.RoomAvailabilityDetailFragmentBinding
import app.base.DetailItem
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.rocwestbrabant.R

class RoomAvailabilityDetailFragment :
    BaseFragment<RoomAvailabilityDetailFragmentBinding, RoomAvailabilityDetailViewModel>() {

    companion object {
        /**
         * Static forwarder so the observer lambda reaches the private bindDetails through an
         * explicit fragment reference.
         */
        private fun handleLocationDetails(
            fragment: RoomAvailabilityDetailFragment,
            locationDetails: LocationDetails
        ) {
            fragment.bindDetails(locationDetails)
        }
    }

    override fun getLayoutId() = R.layout.room_availability_detail_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            rvRoomAvailabilityDetail.adapter = GenericDetailAdapter<DetailItem>(R.layout.item_generic_detail)
            rvRoomAvailabilityDetail.isNestedScrollingEnabled = false

            ViewUtils.setupSwipeRefresh(srlRoomAvailabilityDetail)
            ViewUtils.setProgressBarColor(pbRoomAvailabilityDetail, viewModel.getProgressColor())
        }

        // The subscription is registered before the room is handed over, and handing it over is
        // what triggers the first request.
        observeLocationDetails()
        setPassedItemOnViewModel()
    }

    //
    // Setups
    //

    private fun setPassedItemOnViewModel() {
        // With no arguments nothing happens. With arguments but no "ROOM_AVAILABILITY" entry, it
        // logs an error and returns, so the view model never gets a room and never fetches.
        arguments?.let { bundle ->
            val roomNameAndId = bundle.getSerializable("ROOM_AVAILABILITY") as RoomNameAndId?
            if (roomNameAndId == null) {
                val errorTag = "${tag}_setPassedItemOnViewModel roomNameAndId == null"
                viewModel.logger.logError(errorTag, IllegalStateException())
                return
            }
            viewModel.setRoomNameAndId(roomNameAndId)
        }
    }

    //
    // Observers
    //

    private fun observeLocationDetails() {
        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed even
        // if the fragment itself survives.
        viewModel.locationDetails.observe(viewLifecycleOwner, Observer { locationDetails ->
            handleLocationDetails(this, locationDetails)
        })
    }

    //
    // UI updates
    //

    private fun bindDetails(details: LocationDetails) {
        binding.locationDetails = details
        // Forces the binding to apply the new details right away rather than on the next frame.
        binding.executePendingBindings()
    }
}
