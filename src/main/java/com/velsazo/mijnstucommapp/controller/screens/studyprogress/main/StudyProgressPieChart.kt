package com.velsazo.mijnstucommapp.controller.screens.studyprogress.main

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.github.mikephil.charting.charts.PieChart

import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import com.velsazo.rocwestbrabant.R

import java.util.ArrayList

/**
 * The StudyProgressPieChart is a custom viewElement that is a pie chart.
 *
 * This class is to create a pie chart, which can be used in multiple forms.
 */
class StudyProgressPieChart(context: Context?, attributeSet: AttributeSet?) : PieChart(context, attributeSet) {

    private val greenColor = ResourcesCompat.getColor(resources, R.color.study_progress_pie_chart_green, null)
    private val uncompletedColor = ResourcesCompat.getColor(resources, R.color.study_progress_pie_chart_uncompleted, null)
    private val whiteSpaceColor = ResourcesCompat.getColor(resources, R.color.study_progress_pie_chart_white_space, null)


    private fun setChartData(entries: List<PieEntry>, holeRadius: Float) {
        val dataSet = PieDataSet(entries, "")
        // The four colours match the four entries each setter adds, in order: achieved part, gap,
        // remaining part, gap.
        val colors = intArrayOf(greenColor, whiteSpaceColor, uncompletedColor, whiteSpaceColor)

        with(dataSet) {
            setColors(*colors)
            setDrawValues(false)
        }

        val pieData = PieData(dataSet)

        with(legend) {
            setEnabled(false)
        }

        with(this) {
            setHoleRadius(holeRadius)
            setHardwareAccelerationEnabled(true)
            // MPAndroidChart caps the max angle at 360, so the full circle is drawn.
            setMaxAngle(400f)
            // Slices are drawn in proportion to their share of the total, so entries need not add
            // up to 100.
            setUsePercentValues(true)
            setTouchEnabled(false)
            setBackgroundColor(ContextCompat.getColor(context, R.color.card_background))
            setHoleColor(ContextCompat.getColor(context, R.color.card_background))
            setDrawEntryLabels(false)
            setDescription(null)
            setData(pieData)
        }
        // Redraws the chart with the new data.
        invalidate()
        notifyDataSetChanged()
    }
    /**
     * Sets the percentages for a pie chart.
     *
     * @param absolute Number representing the percentage of study credits earned to fill up the green part of the pie chart
     * @param minimumPercentage Numbers representing the percentage.
     */
    fun setPercentages(absolute: Float, minimumPercentage: Float) {
        val entries = ArrayList<PieEntry>()
        // Example: absolute 30 and minimumPercentage 60 give entries 50, 1, 50, 1. When absolute
        // equals or exceeds the minimum, the entries become 100, 0, 0, 0: a full green ring.
        val percentage = if (absolute != minimumPercentage && absolute <= minimumPercentage) {
            (absolute / minimumPercentage) * 100
        } else {
            100f
        }
        val rest = if (absolute != minimumPercentage && absolute <= minimumPercentage) {
            ((minimumPercentage - absolute) / minimumPercentage) * 100
        } else {
            0f
        }
        var spacing = if (absolute >= minimumPercentage) {
            0f
        } else {
            1f
        }

        if (percentage == 100f) {
            spacing /= 2
        }

        entries.add(PieEntry(percentage)) // Minimum studypoints
        entries.add(PieEntry(spacing)) // Whitespace between colored parts
        entries.add(PieEntry(rest)) // Rest amount of studypoints
        entries.add(PieEntry(spacing)) // Whitespace between colored parts

        setChartData(entries, 77f)
    }
    /**
     * Sets the grade progress for a pie chart
     *
     * @param grade The grade as a float.
     * @param maxGrade The highest grade you can receive represented in a float.
     */
    fun setGradeProgress(grade: Float, maxGrade: Float) {
        val entries = ArrayList<PieEntry>()
        var floatGrade = grade
        var floatMaxGrade = maxGrade
        // The gap is 1% of maxGrade. Example: grade 6 and maxGrade 10 give entries 6, 0.1, 4, 0.1.
        var spacing = (maxGrade * 0.01).toFloat()

        // When both are 0, the chart is filled entirely with the achieved colour and has no gaps.
        if (floatGrade == 0f && floatGrade == floatMaxGrade) {
            floatGrade = 100f
            floatMaxGrade = 100f
            spacing = 0f
        } else if (floatGrade >= floatMaxGrade) {
            floatMaxGrade = floatGrade
            spacing = 0f
        }

        entries.add(PieEntry(floatGrade)) // Minimum studypoints
        entries.add(PieEntry(spacing)) // Whitespace between colored parts
        entries.add(PieEntry(floatMaxGrade - floatGrade)) // Rest amount of studypoints
        entries.add(PieEntry(spacing)) // Whitespace between colored parts

        setChartData(entries, 74f)
    }
    /**
     * Sets the study progress average for a pie chart.
     *
     * @param result The average result of the study progress as a float.
     */
    fun setStudyProgressAverage(result: Float) {
        val entries = ArrayList<PieEntry>()
        // Assumes a 0 to 10 scale. Example: 7.5 gives 7.5, 0.1, 2.5, 0.1. A full 10 uses a smaller
        // gap.
        val spacing = if (result == 10f) {
            .05f
        } else {
            .1f
        }

        entries.add(PieEntry(result)) // Number that represents the studyprogress average
        entries.add(PieEntry(spacing)) // Whitespace between colored parts
        entries.add(PieEntry(10 - result)) // Rest amount of full points
        entries.add(PieEntry(spacing)) // Whitespace between colored parts

        setChartData(entries, 77f)
    }

}
