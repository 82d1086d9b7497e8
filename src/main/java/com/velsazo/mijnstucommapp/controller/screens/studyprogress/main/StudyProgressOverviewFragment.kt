/*
 * Shows the view model's study programmes in a RecyclerView with a page indicator, a
 * swipe-to-refresh layout and a single-choice dropdown dialog for jumping between programmes.
 * onViewCreated wires up the adapter, the colors and the dialog, then observeViewModel connects
 * the LiveData. The programme list fills the dialog, and the multiple-programmes flag adds or
 * removes the indicator. A selected index opens the dialog at that position, and a recycler index
 * scrolls the list there and closes it.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.main

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.rocwestbrabant.R

import app.binding.StudyProgressOverviewBinding

import app.util.ViewUtils

import app.dialog.SingleChoiceDialog

import app.base.BaseFragment

import app.adapter.StudyProgressAdapter
import app.view.PageIndicatorDecoration

/**
 * This view renders the view and the Recycler View.
 * This view makes the use of the Viewmodel: StudyProgressOverviewViewModel.
 *
 * It extends the BaseFragment.
 */
class StudyProgressOverviewFragment : BaseFragment<StudyProgressOverviewBinding, StudyProgressOverviewViewModel>() {

    companion object {
        @JvmStatic
        fun submitItems(recyclerView: RecyclerView, list: List<StudyProgress>?) {
            if (recyclerView.adapter != null ) {
                (recyclerView.adapter as StudyProgressAdapter?)?.submitList(list)
            }
        }
    }


    /**
     * Built once in onViewCreated and reused, so updatePageIndicator can remove the same instance
     * it added.
     */
    private lateinit var pageIndicator: PageIndicatorDecoration
    private lateinit var dropdownDialog: SingleChoiceDialog<StudyProgress>

    override fun getLayoutId(): Int = R.layout.study_progress_overview_fragment


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val studyProgressAdapter = StudyProgressAdapter(viewModel)
        // The indicator and the progress bar below share the view model's progress color.
        pageIndicator = PageIndicatorDecoration(viewModel.getProgressColor())

        binding.rvStudyProgressOverview.adapter = studyProgressAdapter

        ViewUtils.setupSwipeRefresh(binding.srlStudyProgressOverview)

        
        ViewUtils.setProgressBarColor(binding.pbStudyProgressOverview, viewModel.getProgressColor())

        // The dialog starts with an empty list, and the studyProgrammes observer fills it once
        // data arrives.
        dropdownDialog = SingleChoiceDialog(context)
        dropdownDialog.setup(ArrayList(), R.layout.studyprogress_dropdown_dialog_list_item, viewModel)

        // Runs last because its observers use dropdownDialog and pageIndicator, which are lateinit
        // and would throw if read before being set.
        observeViewModel()
    }

    /**
     * Scrolls the page back to the top when the user pulls to refresh.
     */
    override fun onRefresh() {
        binding.svStudyProgressOverview.smoothScrollTo(0, 0)
    }

    /**
     * A null position only dismisses the dialog. An IllegalArgumentException from scrolling is
     * logged and the dialog is still dismissed.
     */
    private fun closeDropdownDialog(position: Int?) {
        if (position != null) {
            try {
                binding.rvStudyProgressOverview.smoothScrollToPosition(position)
            } catch (e: IllegalArgumentException) {
                viewModel.logger.logError("$tag" + "_closeDropdownDialog() - something went wrong: " + "${e.message}", Exception(e))
            }
        }
        dropdownDialog.dismiss()
    }

    private fun showDropdownDialog(position: Int?) {
        dropdownDialog.select(position)
        dropdownDialog.show()
    }

    private fun updatePageIndicator(hasMultipleProgrammes: Boolean) {
        // A single programme removes the indicator; several add it once.
        if (hasMultipleProgrammes && binding.rvStudyProgressOverview.itemDecorationCount == 0) {
            binding.rvStudyProgressOverview.addItemDecoration(pageIndicator)

        } else if (!hasMultipleProgrammes) {
            binding.rvStudyProgressOverview.removeItemDecoration(pageIndicator)
        }

    }

    /**
     * All four observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
     * The indexes come from the view model's setSelectedIndex and setIndexItemInRecycler.
     */
    private fun observeViewModel() {
        viewModel.studyProgrammes.observe(viewLifecycleOwner) {
            dropdownDialog.setItems(it)
        }
        viewModel.hasMultipleProgrammesLiveData().observe(viewLifecycleOwner) {
            updatePageIndicator(it)
        }
        viewModel.getSelectedIndex().observe(viewLifecycleOwner) {
            showDropdownDialog(it)
        }
       viewModel.getIndexItemInRecycler().observe(viewLifecycleOwner) {
            closeDropdownDialog(it)
        }
    }
}
