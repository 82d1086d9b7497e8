/*
 * Draws study completion as a two-slice ring, with a green slice for the completed part and a
 * white slice for the rest. setStudyProgressCompleted turns a fraction string into percentages and
 * then rebuilds the whole dataset and chart styling on every call. For example, "0.75" gives
 * slices of 75 and 25.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.util.NumberFormatter
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velsazo.rocwestbrabant.R

class StudyProgressDetailPieChart(context: Context?, attributeSet: AttributeSet?) : PieChart(context, attributeSet) {
    private val greenColor = ResourcesCompat.getColor(resources, R.color.study_progress_pie_chart_green, null)
    private val whiteColor = ResourcesCompat.getColor(resources, R.color.white, null)

    /**
     * Re-applies every style setting along with the new data, so the chart looks the same no
     * matter how often it is updated.
     */
    private fun setUpStudyProgressDetailPieChart(values: List<PieEntry>) {
        val dataSet = PieDataSet(values, "")
        dataSet.setColors(greenColor, whiteColor)
        dataSet.setDrawValues(false) // Remove percentage label

        val data = PieData(dataSet)

        // Hide legend entry
        legend.isEnabled = false

        // A 79 percent hole leaves only a thin outer ring visible.
        holeRadius = 79f

        setHardwareAccelerationEnabled(true)
        maxAngle = 400f
        setUsePercentValues(true)

        // Disable clicking on the pie
        setTouchEnabled(false)

        setHoleColor(ContextCompat.getColor(context, R.color.bg_light_gray))

        // Disable labels inside the chart
        setDrawEntryLabels(false)

        // disable description
        description = null

        // After the data is set, the chart is redrawn and told its data changed, so the new slices
        // show up right away.
        setData(data)
        invalidate()
        notifyDataSetChanged()
    }

    fun setStudyProgressCompleted(completed: String?) {
        val data: MutableList<PieEntry> = ArrayList()
        // completed must not be null, since the !! throws otherwise; the parsed value is treated
        // as a fraction of 1.
        val completedF = NumberFormatter.parseFloat(completed!!)
        val completedPercentage = completedF * 100

        // Completed graph
        data.add(PieEntry(completedPercentage))

        // Uncompleted graph
        data.add(PieEntry(100 - completedPercentage))

        setUpStudyProgressDetailPieChart(data)
    }
}
