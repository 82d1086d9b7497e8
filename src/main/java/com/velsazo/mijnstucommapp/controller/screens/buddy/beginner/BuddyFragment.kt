package com.velsazo.mijnstucommapp.controller.screens.buddy.beginner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.repository.BuddyRepository
import com.velsazo.rocwestbrabant.R

/**
 * The destination Buddy: asks the server for the student's buddy and opens My buddy with it (in its place, so back
 * does not come here again); without a buddy it says so.
 */
class BuddyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setPadding(48, 48, 48, 48) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BuddyRepository().getMyBuddy().observe(viewLifecycleOwner) { resource ->
            val buddy = resource.data
            when {
                resource.isSuccess && buddy != null -> NavHostFragment.findNavController(this).navigate(
                    R.id.MyBuddy, Bundle().apply { putSerializable("BUDDY", buddy) },
                    NavOptions.Builder().setPopUpTo(R.id.Buddy, true).build()
                )
                resource.isError -> (view as TextView).setText(R.string.error_occurred)
                resource.isSuccess -> (view as TextView).setText(R.string.my_buddy_none)
            }
        }
    }
}
