/*
 * Shows the detail of one StudyProgress: a course list for the selected study program, plus a
 * single-choice dialog for switching programs. onViewCreated sets up the list, refresh and
 * progress bar, builds the dialog, passes the StudyProgress from the arguments to the view model,
 * and only then starts observing. The observers drive the lateinit dialog: programs fill it, the
 * dropdown event opens it, and any new selected index closes it. Because the dialog is created
 * before observeViewModel runs, the observers never see it uninitialised.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.binding.StudyProgressDetailBinding
import app.dialog.SingleChoiceDialog
import app.studyprogress.StudyProgressDetailAdapter
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.models.studyprogress.Course
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgram
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.rocwestbrabant.R

class StudyProgressDetailFragment : BaseFragment<StudyProgressDetailBinding, StudyProgressDetailViewModel>() {
    override fun getLayoutId() = R.layout.study_progress_detail_fragment

    private lateinit var dropdownDialog: SingleChoiceDialog<StudyProgram>

    companion object {
        // Does nothing while the RecyclerView has no adapter. Once an adapter is set, it must be a
        // StudyProgressDetailAdapter, because the nullable cast still fails on any other adapter
        // type.
        @JvmStatic
        fun setCourses(recyclerView: RecyclerView, courses: List<Course>?) {
            if (recyclerView.adapter != null) {
                val adapter = recyclerView.adapter as StudyProgressDetailAdapter?
                adapter?.setCourses(courses)
            }
        }
    }

    /**
     * The dialog is preselected with the view model's current index before it is shown, so it
     * opens on the program whose courses are listed.
     */
    private fun showDropdown(selectedIndex: Int?) {
        dropdownDialog.select(selectedIndex)
        dropdownDialog.show()
    }

    private fun observeViewModel() {
        viewModel.programs.observe(viewLifecycleOwner, Observer { programs ->
            dropdownDialog.setItems(programs)
        })

        viewModel.getDropdownEvent().observe(viewLifecycleOwner, Observer { selectedIndex ->
            showDropdown(selectedIndex)
        })

        // Every new index closes the dialog, whether the user picked a program or the first
        // successful load set the index to 0.
        viewModel.selectedIndex.observe(viewLifecycleOwner, Observer {
            dropdownDialog.dismiss()
        })
    }

    private fun setupStudyProgress() {
        val arguments = arguments
        // The StudyProgress is expected under the "study_program" key.
        if (arguments != null && arguments.containsKey("study_program")) {
            val studyProgress = arguments.get("study_program") as StudyProgress
            viewModel.setStudyProgress(studyProgress)
        } else {
            // Without it the view model never gets a StudyProgress, so its loads do nothing and
            // the screen stays empty.
            viewModel.logger.logError("${tag}_setupStudyProgress(); could not get studyprogress. getArguments() null?", IllegalStateException())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets the view model, and the companion setCourses later pushes course lists
        // into this adapter.
        binding.recyclerCourses.adapter = StudyProgressDetailAdapter(viewModel)
        binding.recyclerCourses.isNestedScrollingEnabled = false

        // Set properties for SwipeRefreshLayout
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh)
        ViewUtils.setProgressBarColor(binding.pbStudyProgressDetail, viewModel.getProgressColor())

        // The dialog starts with an empty list; its items arrive through the programs observer
        // once the view model has loaded them.
        dropdownDialog = SingleChoiceDialog<StudyProgram>(context).apply {
            setup(ArrayList(), R.layout.studyprogress_detail_dropdown_dialog_list_item, viewModel)
        }

        // Get StudyProgress from generic arguments
        setupStudyProgress()

        observeViewModel()
    }
}
