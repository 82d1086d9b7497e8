/*
 * Checks two rules without a server. The first is how StudyProgressPieChart splits its ring for a
 * points percentage against a minimum percentage. The second is which empty state the overview
 * view model reports when it has no programmes, with and without a network. slices copies the
 * entry values out of a data set in order so the tests can index the slices.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.github.mikephil.charting.data.PieDataSet;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressOverviewViewModel;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressPieChart;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseViewModel;

/**
 * The study progress ring's slices and the overview's placeholder choice.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyProgressRulesTest {

    private static float[] slices(PieDataSet dataSet) {
        float[] values = new float[dataSet.getEntries().size()];
        for (int i = 0; i < values.length; i++) values[i] = dataSet.getEntries().get(i).getValue();
        return values;
    }

    @Test
    public void pointsRingIsGreenUpToTheMinimumAndFullOnceReached() {
        Context context = RuntimeEnvironment.getApplication();
        StudyProgressPieChart chart = new StudyProgressPieChart(context, null);
        // 42 against a minimum of 60 gives 42 / 60 = 70%, so slice 0 holds 70 and slice 2 holds
        // the remaining 30.
        chart.setPercentages(42f, 60f);
        assertEquals(70f, slices(chart.getData().getDataSet())[0], 0.01f);
        assertEquals(30f, slices(chart.getData().getDataSet())[2], 0.01f);
        // Once the minimum is reached (30 of 30), slice 0 is the full 100, slices 1 to 3 sum to
        // zero, and the first slice takes the green colour.
        chart.setPercentages(30f, 30f);
        PieDataSet reached = chart.getData().getDataSet();
        assertEquals(100f, slices(reached)[0], 0f);
        assertEquals(0f, slices(reached)[2] + slices(reached)[1] + slices(reached)[3], 0f);
        assertEquals(ContextCompat.getColor(context, R.color.study_progress_pie_chart_green), reached.getColor(0));
    }

    @Test
    public void withoutProgrammesTheOverviewTellsOfflineFromNoData() {
        // A no-op observer keeps the state LiveData active, and idling the main looper lets posted
        // updates arrive before getValue.
        LiveData<BaseViewModel.EmptyState> online = new StudyProgressOverviewViewModel().getDisplayState();
        online.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_DATA, online.getValue());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network's capabilities makes a fresh view model report NO_INTERNET
        // instead of NO_DATA.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        LiveData<BaseViewModel.EmptyState> offline = new StudyProgressOverviewViewModel().getDisplayState();
        offline.observeForever(state -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseViewModel.EmptyState.NO_INTERNET, offline.getValue());
    }
}
