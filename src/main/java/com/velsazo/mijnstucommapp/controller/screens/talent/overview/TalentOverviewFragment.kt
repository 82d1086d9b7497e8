package com.velsazo.mijnstucommapp.controller.screens.talent.overview

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.base.GenericDetailAdapter
import com.bumptech.glide.Glide
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.rocwestbrabant.R
import app.binding.BR
import app.binding.TalentOverviewBinding
import app.util.ViewUtils

// Toont een overzicht van de gevonden matches.
class TalentOverviewFragment : BaseFragment<TalentOverviewBinding, TalentOverviewViewModel>() {

    override fun getLayoutId() = R.layout.talent_overview_fragment

    companion object{
        // Werkt de matches-lijst alleen bij als er een adapter en een lijst zijn.
        @JvmStatic
        fun submitMatches(recyclerView: RecyclerView, list: List<Match>?) {
            // Does nothing while no adapter is attached or the list is null, so a binding call
            // before setupMatchesList leaves the list untouched.
            val adapter = recyclerView.adapter
            if (adapter != null && list != null) {
                (adapter as GenericDetailAdapter<Match>).setItems(list)
            }
        }
    }

    // Laadt de animatie uit het viewmodel in de kopafbeelding.
    private fun loadHeaderImage() {
        Glide.with(this).asGif().load(viewModel.searchAnimation).into(binding.talentOverviewImage)
    }

    // Toont gevonden matches als lijst.
    private fun setupMatchesList() {
        val adapter = GenericDetailAdapter<Match>(R.layout.talent_overview_list_item)
        // Bindt het viewmodel aan de list items (binding-variabele 58).
        adapter.setVariable(BR.viewModel, viewModel)
        binding.matchesRecyclerView.adapter = adapter
        binding.matchesRecyclerView.isNestedScrollingEnabled = false
    }

    // Reset scrollpositie na data refresh.
    override fun onDataRefreshed() {
        binding.talentOverviewScroll.smoothScrollTo(0, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be attached here before any submitMatches call, or those matches are
        // dropped.
        setupMatchesList()
        ViewUtils.setupSwipeRefresh(binding.refreshLayout)
        loadHeaderImage()
    }
}
