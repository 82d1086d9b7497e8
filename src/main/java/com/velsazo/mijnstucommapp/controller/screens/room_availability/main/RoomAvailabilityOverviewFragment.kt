/*
 * Hosts the room search results list. The adapter gets the view model and the view lifecycle
 * owner. The static updateRooms pushes a room list into whatever adapter the RecyclerView holds. A
 * layout-change listener keeps the adapter's transparent header as tall as the RecyclerView, and a
 * finished refresh scrolls back to the top. setupAdapter must run before
 * setupLayoutChangeListener, because the listener reads the lateinit adapter.
 */
package com.velsazo.mijnstucommapp.controller.screens.room_availability.main

import android.os.Bundle
import android.view.View
import android.view.View.OnLayoutChangeListener
import app.adapter.RoomAvailabilityAdapter
import app.base.BaseFragment
import app.binding.RoomAvailabilityOverviewFragmentBinding
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.mijnstucommapp.views.RecyclerViewWithTransparentHeader
import com.velsazo.rocwestbrabant.R

class RoomAvailabilityOverviewFragment : BaseFragment<RoomAvailabilityOverviewFragmentBinding, RoomAvailabilityOverviewViewModel>() {
    companion object {
        @JvmStatic
        fun updateRooms(
            recyclerViewWithTransparentHeader: RecyclerViewWithTransparentHeader,
            roomNameAndIdList: List<RoomNameAndId>
        ) {
            // Lists that arrive before an adapter is attached are dropped. An attached adapter of
            // any other type would fail the cast.
            if (recyclerViewWithTransparentHeader.adapter == null) return
            (recyclerViewWithTransparentHeader.adapter as RoomAvailabilityAdapter?)?.setRooms(roomNameAndIdList)
        }
    }
    override fun getLayoutId() = R.layout.room_availability_overview_fragment
    private lateinit var adapter: RoomAvailabilityAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupLayoutChangeListener()

        with(binding) {
            ViewUtils.setupSwipeRefresh(srlRoomAvailabilityOverview)
            ViewUtils.setupTouchToHideKeyboard(srlRoomAvailabilityOverview, activity)
        }
    }

    /**
     * Returns the list to its first item once new data arrives from a refresh.
     */
    override fun onDataRefreshed() {
        binding.rvRoomAvailabilityOverview.smoothScrollToPosition(0)
    }

    private fun setupLayoutChangeListener() {
        binding.rvRoomAvailabilityOverview.addOnLayoutChangeListener(onRecyclerLayoutChanged())
    }

    /**
     * The listener ignores the old and new bounds and uses measuredHeight on every layout pass. A
     * 1200px tall list gives a 1200px transparent header.
     */
    private fun onRecyclerLayoutChanged() =
            OnLayoutChangeListener { rvView, _, _, _, _, _, _, _, _ ->
                adapter.setTransparentHeaderHeight(rvView.measuredHeight)
            }

    private fun setupAdapter() {
        adapter = RoomAvailabilityAdapter(viewModel, viewLifecycleOwner)
        binding.rvRoomAvailabilityOverview.adapter = adapter
        binding.rvRoomAvailabilityOverview.isNestedScrollingEnabled = false
    }
}
