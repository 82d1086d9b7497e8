/*
 * Draws an enrollment card's progress as a two-slice pie, rebuilding its data set on each setSteps
 * call.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard.viewholders

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velsazo.rocwestbrabant.R

/**
 * The pie on an enrollment progress card: the steps done against the steps still to go.
 */
class EnrollmentProgressPieChart(context: Context?, attributeSet: AttributeSet?) : PieChart(context, attributeSet) {

    fun setSteps(done: Int, total: Int) {
        // The slices are done and total minus done, each in its own colour. For example, 3 of 8
        // gives slices of 3 and 5, and 0 of 0 gives two empty slices.
        val dataSet = PieDataSet(listOf(PieEntry(done.toFloat()), PieEntry((total - done).toFloat())), "")
        dataSet.setColors(ContextCompat.getColor(context, R.color.dash_pie_done), ContextCompat.getColor(context, R.color.dash_pie_open))
        holeRadius = 70f
        setHoleColor(ContextCompat.getColor(context, R.color.dash_card_background))
        data = PieData(dataSet)
        invalidate()
    }
}
