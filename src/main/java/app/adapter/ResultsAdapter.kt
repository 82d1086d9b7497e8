package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velsazo.mijnstucommapp.controller.screens.results.overview.ResultsOverviewViewModel
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.rocwestbrabant.R
import org.joda.time.DateTime

/**
 * The results of a tab: a month header above each month's results when the config asks for it,
 * each row with its grade as the view model formats and colours it; a row opens its detail.
 */
class ResultsAdapter(private val viewModel: ResultsOverviewViewModel) : RecyclerView.Adapter<ResultsAdapter.RowHolder>() {

    /** Month headers (DateTime) and results, in the order shown. */
    private var rows: List<Any> = emptyList()

    fun submit(groupedResults: Map<DateTime, List<Result>>?) {
        val headers = viewModel.shouldShowMonthHeaders()
        rows = groupedResults.orEmpty().flatMap { (month, results) -> if (headers) listOf(month) + results else results }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int =
        if (rows[position] is Result) R.layout.results_list_item else R.layout.results_month_header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (row !is Result) {
            (view as TextView).text = viewModel.formatDate(row as DateTime)
            return
        }
        val config = viewModel.getConfig()
        view.findViewById<TextView>(R.id.nameText).text = row.longName
        view.findViewById<TextView>(R.id.codeText).text = row.shortName
        val mark = view.findViewById<TextView>(R.id.markText)
        mark.text = viewModel.formatResult(row.mark, config)
        val color = viewModel.getMarkColor(row.mark, config)
        if (color != 0) mark.setTextColor(color)
        view.setOnClickListener { viewModel.openResultDetail(row) }
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view)
}
