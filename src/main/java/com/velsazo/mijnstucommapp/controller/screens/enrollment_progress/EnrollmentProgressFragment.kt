/*
 * Lists the student's enrollment progress as text rows built in code, from repository LiveData
 * observed for the view's lifetime. Each response replaces all the rows. A click opens the detail
 * destination with that item serialized into its arguments. An empty or missing list gets a single
 * placeholder line, worded for an error or for no data.
 */
package com.velsazo.mijnstucommapp.controller.screens.enrollment_progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.repository.EnrollmentRepository
import app.resource.ErrorType
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress
import com.velsazo.rocwestbrabant.R

/**
 * The Enrollment_progress destination: the student's enrollment steps from the server, one row each; a row opens
 * its detail (Enrollment_progress_Detail with enrollment_progress).
 */
class EnrollmentProgressFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        EnrollmentRepository().getEnrollmentProgress(false).observe(viewLifecycleOwner) { resource ->
            if (resource.status != ErrorType.RESPONSE) return@observe
            list.removeAllViews()
            for (item in resource.data.orEmpty()) {
                list.addView(row(item).apply {
                    setOnClickListener {
                        NavHostFragment.findNavController(this@EnrollmentProgressFragment)
                            .navigate(R.id.Enrollment_progress_Detail, Bundle().apply { putSerializable("enrollment_progress", item) })
                    }
                })
            }
            // Checked after the loop, so an error that still carries data shows those rows without
            // a placeholder. With no rows, isError selects the no-internet text; otherwise the
            // no-data text is shown.
            if (resource.data.isNullOrEmpty()) {
                list.addView(text(getString(if (resource.isError) R.string.dashboard_enrollment_progress_placeholder_no_internet
                                            else R.string.dashboard_enrollment_progress_placeholder_no_data)))
            }
        }
        return list
    }

    private fun row(item: EnrollmentProgress) = text(item.title + "\n" + getString(R.string.dash_enrollment_steps, item.step, item.totalSteps))

    private fun text(value: String) = TextView(requireContext()).apply {
        text = value
        setPadding(32, 24, 32, 24)
    }
}
