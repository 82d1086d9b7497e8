/*
 * Shows the results list, filtered by tabs and a search field, with all state held in the view
 * model. The view model supplies the tab names, the selected tab position and the progress bar
 * colour. Tab changes go back to it through onTabSelected, and onResume tells it each time the
 * screen is shown again. Grouped results reach the list through submitResults, which hands them to
 * the ResultsAdapter set up in onViewCreated.
 */
package com.velsazo.mijnstucommapp.controller.screens.results.overview

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ResultsAdapter
import app.base.BaseFragment
import app.binding.ResultsOverviewBinding
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.rocwestbrabant.R
import listener.TabSelectionListener
import org.joda.time.DateTime

/**
 * The results: one tab per configured result type, a search field and the tab's results.
 */
class ResultsOverviewFragment : BaseFragment<ResultsOverviewBinding, ResultsOverviewViewModel>() {

    companion object {
        /**
         * Static so Java code can call it without an instance. The nullable cast makes the call do
         * nothing while the RecyclerView has no adapter yet.
         */
        @JvmStatic
        fun submitResults(recyclerView: RecyclerView, groupedResults: Map<DateTime, List<Result>>?) {
            (recyclerView.adapter as ResultsAdapter?)?.submit(groupedResults)
        }
    }

    override fun getLayoutId() = R.layout.results_overview_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvResultsOverview.adapter = ResultsAdapter(viewModel)
        ViewUtils.setupSwipeRefresh(binding.srlResultsOverview)
        ViewUtils.setProgressBarColor(binding.pbResultsOverview, viewModel.getProgressColor())
        with(binding.tabLayout) {
            viewModel.getTabNames().forEach { addTab(newTab().setText(it)) }
            // With one configured type, or none, the bar is hidden, e.g. a single tab name gives
            // tabCount 1 and the bar is GONE.
            visibility = if (tabCount > 1) View.VISIBLE else View.GONE
            // This runs before the listener is added, so restoring the saved tab, or falling back
            // to tab 0, is not reported back as a new selection. A position with no tab selects
            // nothing.
            getTabAt(viewModel.getSelectedTabPosition().value ?: 0)?.select()
            addOnTabSelectedListener(TabSelectionListener(viewModel::onTabSelected))
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every return to the screen, not only the first.
        viewModel.onResume()
    }
}
