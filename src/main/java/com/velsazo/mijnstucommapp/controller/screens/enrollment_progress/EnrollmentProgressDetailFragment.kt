/*
 * Shows one enrollment progress as a single padded text view: its title, a line break, then the
 * step line.
 */
package com.velsazo.mijnstucommapp.controller.screens.enrollment_progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress
import com.velsazo.rocwestbrabant.R

/**
 * The Enrollment_progress_Detail destination: the enrollment_progress it is handed, its title and the steps done.
 */
class EnrollmentProgressDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The bundle must exist and hold an EnrollmentProgress under this key. requireArguments
        // throws without a bundle, and the non-null cast throws if the value is missing or of
        // another type.
        val item = requireArguments().getSerializable("enrollment_progress") as EnrollmentProgress
        return TextView(requireContext()).apply {
            text = item.title + "\n" + getString(R.string.dash_enrollment_steps, item.step, item.totalSteps)
            setPadding(32, 24, 32, 24)
        }
    }
}
