package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.velsazo.mijnstucommapp.controller.screens.room_availability.main.RoomAvailabilityOverviewViewModel
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.rocwestbrabant.R

/**
 * The rooms a search found, one row each; a row opens the room's availability.
 */
class RoomAvailabilityAdapter(private val viewModel: RoomAvailabilityOverviewViewModel, lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<RoomAvailabilityAdapter.RoomHolder>() {

    private var rooms: List<RoomNameAndId> = emptyList()

    fun setRooms(rooms: List<RoomNameAndId>) {
        this.rooms = rooms
        notifyDataSetChanged()
    }

    /**
     * Here the search field sits above the list, not over it, so the rows need no transparent header to start below it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setTransparentHeaderHeight(height: Int) {
    }

    override fun getItemCount(): Int = rooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomHolder =
        RoomHolder(LayoutInflater.from(parent.context).inflate(R.layout.room_availability_list_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: RoomHolder, position: Int) {
        val room = rooms[position]
        holder.name.text = room.name ?: room.id
        holder.name.setOnClickListener { viewModel.openRoomDetail(room) }
    }

    class RoomHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
