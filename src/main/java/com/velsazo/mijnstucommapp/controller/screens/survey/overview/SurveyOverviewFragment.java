/*
 * Shows a list of surveys inside a scroll view with swipe-to-refresh. onViewCreated installs a
 * GenericDetailAdapter that is bound to the view model. The static helpers setSurveys and
 * setValidUntil push the survey list and a formatted "valid until" date into their views. Each
 * resume asks the view model to reload.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey.overview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseFragment;
import app.base.GenericDetailAdapter;
import app.binding.BR;
import app.binding.SurveyOverviewFragmentBinding;

import java.util.List;

import app.util.DateTimeStringUtils;
import app.util.ViewUtils;

public class SurveyOverviewFragment extends BaseFragment<SurveyOverviewFragmentBinding, SurveyOverviewViewModel> {

    /**
     * Does nothing until onViewCreated has set the adapter, and it casts that adapter to
     * GenericDetailAdapter, so the list's adapter must stay of that type.
     */
    public static void setSurveys(RecyclerView recyclerView, List<Survey> surveys) {
        if (surveys != null && recyclerView != null && recyclerView.getAdapter() != null) {
            ((GenericDetailAdapter) recyclerView.getAdapter()).setItems(surveys);
        }
    }

    public static void setValidUntil(TextView validUntilText, String validUntil) {
        String formattedValidUntil = DateTimeStringUtils.formatDateString(validUntil);
        validUntilText.setText(validUntilText.getContext().getString(R.string.survey_valid_until, formattedValidUntil));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.survey_overview_fragment;
    }

    @Override
    protected void onDataRefreshed() {
        // Scrolls back to the top after new data arrives, so the refreshed list is seen from its
        // start.
        binding.scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GenericDetailAdapter adapter = new GenericDetailAdapter(R.layout.fragment_survey_overview_list_item);
        adapter.setVariable(BR.viewModel, viewModel);
        binding.surveyList.setAdapter(adapter);
        // Turning off nested scrolling leaves scrolling to the outer scroll view, which
        // onDataRefreshed moves.
        binding.surveyList.setNestedScrollingEnabled(false);

        ViewUtils.setupSwipeRefresh(binding.swipeRefreshLayout);
        ViewUtils.setProgressBarColor(binding.progressBar, viewModel.getProgressColor());
    }
}
