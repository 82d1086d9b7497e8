/*
 * Builds the dashboard from the view model's LiveData. The ordered box list decides which cards
 * sit in the container. Each card's rows, placeholder and "more" link follow their own observed
 * values. All observers are tied to the view lifecycle, so they stop with the view and are set up
 * again when it is recreated. Rows are rebuilt from scratch on every emission, and each click is
 * handed back to the view model for navigation.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.base.BaseFragment
import app.binding.EnrollmentProgressCardItemBinding
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import com.velsazo.rocwestbrabant.R

/**
 * The dashboard: the cards of [DashboardViewModel.dashboardBoxes] in their order, each filled from
 * the view model and opening its own screen.
 */
class DashboardFragment : BaseFragment<DashboardFragmentBinding, DashboardViewModel>() {
    override fun getLayoutId() = R.layout.dashboard_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val owner = viewLifecycleOwner
        binding.swipeRefresh.setOnRefreshListener { viewModel.onRefresh() }
        // Only turns the spinner off, since the swipe gesture turns it on itself; a null loading
        // value also counts as finished.
        viewModel.isLoading.observe(owner) { loading -> if (loading != true) binding.swipeRefresh.isRefreshing = false }
        viewModel.dashboardBoxes.observe(owner, ::showBoxes)

        binding.updateText.text = viewModel.updateText
        binding.updateClose.setOnClickListener { viewModel.refreshAll() }
        binding.deprecatedHelp.setOnClickListener { viewModel.openHelp() }
        binding.timetableTitle.setOnClickListener { viewModel.navigateToTimetable() }
        // Read once when the view is created, so a change in the check-in setting shows only after
        // the view is rebuilt.
        binding.checkInButton.visibility = if (viewModel.isCheckInEnabled()) View.VISIBLE else View.GONE
        binding.checkInButton.setOnClickListener { viewModel.navigateToQrCodeScanner() }
        binding.resultsTitle.setOnClickListener { viewModel.navigateToResults() }
        binding.newsTitle.setOnClickListener { viewModel.navigateToNews() }
        binding.newsMore.setOnClickListener { viewModel.navigateToNews() }
        binding.enrollmentTitle.setOnClickListener { viewModel.navigateToEnrollmentProgress() }
        binding.enrollmentMore.setOnClickListener { viewModel.navigateToEnrollmentProgress() }
        viewModel.hasMultipleNewsLiveData().observe(owner) { binding.newsMore.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.hasMultipleEnrollmentsLiveData().observe(owner) { binding.enrollmentMore.visibility = if (it) View.VISIBLE else View.GONE }

        showPlaceholder(binding.timetablePlaceholder, viewModel.timetableEmptyState(), viewModel.timetablePlaceholder())
        showPlaceholder(binding.resultsPlaceholder, viewModel.resultsEmptyState(), viewModel.resultsPlaceholder())
        showPlaceholder(binding.newsPlaceholder, viewModel.newsEmptyState(), viewModel.newsPlaceholder())
        showPlaceholder(binding.enrollmentPlaceholder, viewModel.enrollmentEmptyState(), viewModel.enrollmentPlaceholder())

        // Every emission clears the list before adding rows, so rows never pile up; a null list
        // leaves it empty. Each row's second line joins a day label from DateTimeStringUtils with
        // the formatted start and end times.
        viewModel.timetableEvents.observe(owner) { events ->
            binding.timetableList.removeAllViews()
            events?.forEach { event ->
                val day = DateTimeStringUtils.getDayIndicatorString(DateTimeUtils.parseDateTime(event.startDate), true, context)
                addRow(binding.timetableList, event.nameLong, getString(R.string.dash_event_time, day, viewModel.formatTime(event.startDate), viewModel.formatTime(event.endDate))) { viewModel.onEventClick(event) }
            }
        }
        viewModel.results.observe(owner) { results ->
            binding.resultsList.removeAllViews()
            results?.forEach { result -> addRow(binding.resultsList, result.longName, result.mark) { viewModel.navigateToResultDetail(result) } }
        }
        viewModel.news.observe(owner) { news ->
            binding.newsList.removeAllViews()
            news?.forEach { item -> addRow(binding.newsList, item.title, item.subTitle) { viewModel.navigateToNewsDetail(item) } }
        }
        viewModel.enrollmentProgress.observe(owner) { enrollments ->
            binding.enrollmentList.removeAllViews()
            // Each card is inflated straight into the list; the view model serves as both click
            // callback and bound view model, and the card writes its texts on its next rebind.
            enrollments?.forEach { enrollment ->
                val card = EnrollmentProgressCardItemBinding.inflate(layoutInflater, binding.enrollmentList, true)
                card.setCallback(viewModel)
                card.setEnrollmentProgress(enrollment)
                card.setViewModel(viewModel)
            }
        }
    }

    /**
     * Shows the cards of [boxes] in that order and leaves the others out.
     */
    private fun showBoxes(boxes: List<DashboardBoxType>) {
        // Rebuilt on every call. The cards already exist in the layout, so clearing the container
        // and adding back the listed ones reorders them, and a type with no entry is skipped.
        // Example: [NEWS, TIMETABLE] shows news above the timetable and leaves the other four
        // cards out.
        val cards = mapOf(
                DashboardBoxType.UPDATE_NOTIFICATION to binding.updateCard,
                DashboardBoxType.DEPRECATED_NOTIFICATION to binding.deprecatedCard,
                DashboardBoxType.TIMETABLE to binding.timetableCard,
                DashboardBoxType.RESULTS to binding.resultsCard,
                DashboardBoxType.NEWS to binding.newsCard,
                DashboardBoxType.ENROLLMENT_PROGRESS to binding.enrollmentCard)
        binding.boxContainer.removeAllViews()
        boxes.mapNotNull { cards[it] }.forEach { binding.boxContainer.addView(it) }
    }

    /**
     * The placeholder is visible only when the empty value is true; its text is a string resource
     * id observed separately.
     */
    private fun showPlaceholder(placeholder: TextView, empty: LiveData<Boolean>, text: LiveData<Int>) {
        empty.observe(viewLifecycleOwner) { placeholder.visibility = if (it == true) View.VISIBLE else View.GONE }
        text.observe(viewLifecycleOwner) { placeholder.setText(it) }
    }

    /**
     * Inflated without attaching, so the list supplies the layout params, then added after its
     * texts and click are set; a null title or text leaves that line blank.
     */
    private fun addRow(list: LinearLayout, title: String?, text: String?, onClick: () -> Unit) {
        val row = layoutInflater.inflate(R.layout.dashboard_list_item, list, false)
        row.findViewById<TextView>(R.id.itemTitle).text = title
        row.findViewById<TextView>(R.id.itemText).text = text
        row.setOnClickListener { onClick() }
        list.addView(row)
    }
}
