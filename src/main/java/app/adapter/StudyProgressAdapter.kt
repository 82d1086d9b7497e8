/*
 * Binds one card per StudyProgress through a ListAdapter, so submitted lists are diffed by Diff
 * instead of redrawn in full. Each bind reads the view model's flags to show or hide the card's
 * views through the local show helper and takes every text from the view model's formatters.
 * Clicks go back to the view model: the title sets the selected programme, the detail button sets
 * the programme to open and then opens it.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util.NumberFormatter
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressOverviewViewModel
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressPieChart
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.rocwestbrabant.R

/**
 * One card per study programme (study_progress_overview_list_item): title (a click opens the
 * programme picker), points chart with the optional centre logo, average chart, points and
 * percentage, and the button that opens the programme's detail. The config flags of the view model
 * decide what is shown.
 */
class StudyProgressAdapter(private val viewModel: StudyProgressOverviewViewModel) :
        ListAdapter<StudyProgress, StudyProgressAdapter.CardHolder>(Diff) {

    class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    private object Diff : DiffUtil.ItemCallback<StudyProgress>() {
        /**
         * Items count as the same card when their examProgram is equal, so a changed point total
         * animates as an update rather than a new card; areContentsTheSame then decides by equals.
         */
        override fun areItemsTheSame(oldItem: StudyProgress, newItem: StudyProgress) = oldItem.examProgram == newItem.examProgram
        override fun areContentsTheSame(oldItem: StudyProgress, newItem: StudyProgress) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.study_progress_overview_list_item, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView
        // Finds the view, sets it to VISIBLE or GONE and returns it typed for chaining; the !!
        // throws if the inflated layout lacks the id.
        fun <T : View> show(id: Int, visible: Boolean): T = view.findViewById<T>(id)!!.apply { visibility = if (visible) View.VISIBLE else View.GONE }

        val showPoints = viewModel.hasPointsData(item)
        val showAverage = viewModel.shouldShowAverageChart(item)
        show<TextView>(R.id.titleText, true).text = item.title
        show<TextView>(R.id.pointsText, showPoints).text = viewModel.formatPoints(item)
        // The percentage needs both points data and the view model's percentage flag, so with no
        // points it stays hidden whatever the flag says.
        show<TextView>(R.id.percentageText, showPoints && viewModel.shouldShowProgressPercentageChart()).text = viewModel.formatPercentage(item)
        show<TextView>(R.id.averageText, showAverage).text = viewModel.formatAverageResult(item)
        val pointsChart = show<StudyProgressPieChart>(R.id.pointsChart, showPoints && viewModel.shouldShowStudyProgressChart())
        // The chart values are set even when the chart is GONE, so a recycled card never keeps
        // another programme's values; a null points field is passed as an empty string.
        pointsChart.setPercentages(NumberFormatter.parseFloat(item.points ?: ""), NumberFormatter.parseFloat(item.minimumPoints ?: ""))
        show<StudyProgressPieChart>(R.id.averageChart, showAverage).setStudyProgressAverage(NumberFormatter.parseFloat(item.averageResult ?: ""))
        val logo = show<ImageView>(R.id.logoImage, viewModel.shouldShowCenterImage())
        // Only a shown logo gets its drawable; a hidden one may keep a recycled card's image,
        // which is not seen while GONE.
        if (viewModel.shouldShowCenterImage()) logo.setImageDrawable(viewModel.getLogoDrawable())
        // The click sets the selected index from this card's item; it is wired on every bind since
        // holders are reused for other items.
        view.findViewById<View>(R.id.titleText)!!.setOnClickListener { viewModel.setSelectedIndex(item) }
        show<View>(R.id.detailButton, viewModel.shouldShowAllResultsButton()).setOnClickListener {
            // The detail opens the programme at indexItemInRecycler, so this card's programme is
            // made that one first.
            viewModel.setIndexItemInRecycler(item)
            viewModel.openProgramDetail()
        }
    }
}
