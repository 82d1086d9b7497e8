/*
 * The scan button hands off to the view model. Each onResume starts a new loadRegistrations
 * observation, and its result rebuilds the list as plain TextViews showing each registration's
 * space title.
 */
package com.velsazo.mijnstucommapp.controller.screens.check_in

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseFragment
import app.binding.CheckInBinding
import com.velsazo.rocwestbrabant.R

/**
 * Lists the current registrations (reloaded on every return, e.g. from the scanner) and opens the scanner.
 */
class CheckInFragment : BaseFragment<CheckInBinding, CheckInViewModel>() {
    override fun getLayoutId() = R.layout.check_in_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.scanButton.setOnClickListener { viewModel.openScanner() }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadRegistrations().observe(viewLifecycleOwner) { resource ->
            if (!resource.isSuccess && !resource.isError) return@observe
            // On error the data may be null, which gives an empty list, so the placeholder shows
            // check_in_not_loaded; a successful empty list shows check_in_none.
            val registrations = resource.data.orEmpty()
            binding.registrationList.removeAllViews()
            for (registration in registrations) {
                binding.registrationList.addView(TextView(requireContext()).apply { text = registration.space?.title })
            }
            binding.placeholderText.visibility = if (registrations.isEmpty()) View.VISIBLE else View.GONE
            binding.placeholderText.setText(if (resource.isSuccess) R.string.check_in_none else R.string.check_in_not_loaded)
        }
    }
}
