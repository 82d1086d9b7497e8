/*
 * Shows one course as a collapsible card. bind resets the card to collapsed and fills its content
 * container with one row per test, and each toggle click then flips the expanded flag, arrow
 * rotations, labels, background and content visibility together. Because holders are recycled,
 * bind must clear whatever the previous course left behind before it adds rows. The shared view
 * model decides whether a header row and progress values appear.
 */
package app.studyprogress

import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.CourseItemBinding
import app.binding.CourseTestsBinding
import app.binding.TestItemBinding
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel
import com.velsazo.mijnstucommapp.models.studyprogress.Course
import com.velsazo.rocwestbrabant.R

class CourseViewHolder(private val binding: CourseItemBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Holds the open state; bind sets it back to false for each course.
     */
    private var expanded: Boolean = false
    private val inflater = LayoutInflater.from(itemView.context)

    /**
     * All five steps run on each click; the label and arrow helpers flip their current state, so
     * they depend on bind leaving them in the collapsed position.
     */
    init { binding.setOnToggleClick {
        expanded = !expanded
        animateArrows()
        toggleLabels()
        updateBackground(expanded)
        setContentVisible(expanded)
    }
    }
    private fun setContentVisible(isVisible: Boolean) {
        binding.contentContainer.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun toggleLabels() {
        binding.expandedLabel.visibility  = if (binding.expandedLabel.visibility  == GONE) VISIBLE else GONE
        binding.collapsedLabel.visibility = if (binding.collapsedLabel.visibility == GONE) VISIBLE else GONE
    }

    /**
     * Expanded cards get a light gray content background, collapsed ones white.
     */
    private fun updateBackground(isExpanded: Boolean) {
        val resId = if (isExpanded) R.color.bg_light_gray else R.color.bg_white
        val color = ContextCompat.getColor(binding.root.context, resId)
        binding.contentContainer.setBackgroundColor(color)
    }

    private fun animateArrows() {
        // An arrow at 0 degrees turns to 180 and any other angle returns to 0, over 250 ms; e.g.
        // two clicks go 0 to 180 and back.
        val expandTarget   = if (binding.expandArrow.rotation == 0f) 180f else 0f
        binding.expandArrow.animate().rotation(expandTarget).setDuration(250).start()

        val collapseTarget = if (binding.collapseArrow.rotation != 0f) 0f else 180f
        binding.collapseArrow.animate().rotation(collapseTarget).setDuration(250).start()
    }

    fun bind(course: Course, viewModel: StudyProgressDetailViewModel) {
        binding.course = course
        expanded = false
        binding.apply {
            contentContainer.visibility = GONE
            expandArrow.animate().rotation(0f).setDuration(250)
            collapseArrow.animate().rotation(0f).setDuration(250)
            // A recycled holder still carries the previous course's rows, so they are removed
            // before new ones are added.
            contentContainer.removeAllViews()
        }

        // With null or no tests, the arrows are hidden and no rows are added.
        if (course.tests.isNullOrEmpty()) {
            binding.apply {
                expandArrow.visibility = GONE
                collapseArrow.visibility = GONE
            }
        } else {
            binding.apply {
                expandArrow.visibility = VISIBLE
                collapseArrow.visibility = VISIBLE

                expandedLabel.visibility = GONE
                collapsedLabel.visibility = VISIBLE
            }

            // Percentage courses get a header row above the tests and a progress value on each
            // test row.
            if (viewModel.isPercentage(course.type)) {
                val headerBinding = CourseTestsBinding.inflate(inflater, null, false)

                binding.contentContainer.addView(headerBinding.root)
            }

            course.tests?.forEach { test ->
                val testBinding = TestItemBinding.inflate(inflater, null, false)

                testBinding.test = test
                testBinding.course = course
                testBinding.viewModel = viewModel

                if (viewModel.isPercentage(course.type))
                    testBinding.progressView.setStudyProgressCompleted(test.result)

                binding.contentContainer.addView(testBinding.root)
            }
        }

        // Applies the course variable now instead of waiting for the next frame.
        binding.executePendingBindings()
    }
}
