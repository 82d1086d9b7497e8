/*
 * Shows a vacancy match. The match comes from the fragment arguments, either as a full object or
 * as an id that the view model loads. The fragment binds each match the view model emits and
 * passes tab selections on to the view model.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.rocwestbrabant.R
import app.binding.TalentDetailBinding
import listener.TabSelectionListener
import app.base.BaseFragment

class TalentDetailFragment : BaseFragment<TalentDetailBinding, TalentDetailViewModel>() {

    override fun createViewModelFactory() = ViewModelProvider(this)

    override fun getLayoutId() = R.layout.talent_detail_fragment

    private fun onMatchLoaded(match: Match?) {
        // Applies the new match to the views at once instead of on the next frame.
        binding.setMatch(match)
        binding.executePendingBindings()
    }

    private fun loadArgumentMatch() {
        arguments?.apply {
            // VACANCY_ITEM wins when both keys are present; with neither key, nothing is loaded.
            if (containsKey("VACANCY_ITEM")) {
                val match = getSerializable("VACANCY_ITEM") as Match
                viewModel.setMatch(match)
            } else if (containsKey("content_item_id")) {
                val id = getSerializable("content_item_id")
                viewModel.loadVacancy(id.toString())
            }
        } ?: run {
            // Missing arguments are only logged, and the screen stays without a match.
            val errormessage = tag + "setPassedMatchOnBinding: getArguments == null!"
            viewModel.logger.logError(errormessage, IllegalStateException(errormessage))
        }
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        loadArgumentMatch()

        // report tab changes to the view model
        binding.tabLayout.addOnTabSelectedListener(TabSelectionListener(viewModel))

        // LiveData hands the latest value to a new observer, so a match set earlier in
        // loadArgumentMatch still reaches the binding.
        viewModel.getMatch().observe(viewLifecycleOwner) { match -> onMatchLoaded(match) }
    }
}
