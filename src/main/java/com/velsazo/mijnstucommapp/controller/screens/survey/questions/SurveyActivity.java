/*
 * Hosts the survey question screen. On creation it first subscribes to view model messages, which
 * are shown as toasts. It then opens the survey named by the survey_id extra or, when there is
 * none, the latest open survey.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey.questions;

import android.os.Bundle;

import com.velsazo.rocwestbrabant.R;

import app.base.BaseActivity;
import app.binding.SurveyActivityBinding;

import app.util.ViewUtils;

public class SurveyActivity extends BaseActivity<SurveyActivityBinding, SurveyViewModel> {

    @Override
    protected int getLayoutId() {
        return R.layout.survey_activity;
    }

    private void showMessage(String msg) {
        ViewUtils.showToast(this, msg);
    }

    private void loadSurveyFromIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("survey_id")) {
            viewModel.openSurvey(getIntent().getExtras().getString("survey_id"));
        } else {
            viewModel.openLatestSurvey();
        }
    }

    private void observeMessages() {
        viewModel.getMessage().observe(this, this::showMessage);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once the view model is finished. Before that it steps to the
        // previous question, and on the first question back has no effect.
        if (viewModel.isFinished()) {
            super.onBackPressed();
        } else {
            viewModel.goToPreviousQuestion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeMessages();
        loadSurveyFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.trackScreen(getLocalClassName(), "SurveyDetail");
    }
}
