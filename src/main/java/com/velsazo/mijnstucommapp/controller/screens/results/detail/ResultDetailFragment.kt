package com.velsazo.mijnstucommapp.controller.screens.results.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.DateTimeStringUtils
import com.velsazo.mijnstucommapp.config.ConfigProviderResults
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.rocwestbrabant.R
import formatting.ResultsFormatter

/**
 * One result, handed over as the argument "result": its name, grade, code, type and dates.
 */
class ResultDetailFragment : Fragment(R.layout.result_detail_fragment), ResultsFormatter {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val result = arguments?.getSerializable("result") as Result? ?: return
        val config = ConfigProviderResults()
        view.findViewById<TextView>(R.id.nameText).text = result.longName
        val mark = view.findViewById<TextView>(R.id.markText)
        mark.text = formatResult(result.mark, config)
        val color = getMarkColor(result.mark, config)
        if (color != 0) mark.setTextColor(color)
        showRow(view, R.id.codeText, R.string.result_detail_code, result.shortName)
        // The type reads as the config names it: the title of its tab.
        showRow(view, R.id.typeText, R.string.result_detail_type, config.tabNames.getOrNull(config.resultTypes.indexOf(result.type)) ?: result.type)
        showRow(view, R.id.testDateText, R.string.result_detail_test_date, DateTimeStringUtils.formatDateString(result.testDate))
        showRow(view, R.id.mutationDateText, R.string.result_detail_mutation_date, DateTimeStringUtils.formatDateString(result.mutationDate))
    }

    /** A row with its value, or none when the value is empty. */
    private fun showRow(view: View, id: Int, format: Int, value: String?) {
        val row = view.findViewById<TextView>(id)
        row.text = getString(format, value.orEmpty())
        row.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
