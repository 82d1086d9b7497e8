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
        view.findViewById<TextView>(R.id.codeText).text = getString(R.string.result_detail_code, result.shortName.orEmpty())
        view.findViewById<TextView>(R.id.typeText).text = getString(R.string.result_detail_type, result.type.orEmpty())
        view.findViewById<TextView>(R.id.testDateText).text =
            getString(R.string.result_detail_test_date, DateTimeStringUtils.formatDateString(result.testDate))
        view.findViewById<TextView>(R.id.mutationDateText).text =
            getString(R.string.result_detail_mutation_date, DateTimeStringUtils.formatDateString(result.mutationDate))
    }
}
