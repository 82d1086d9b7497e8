/*
 * Keeps no list of its own: the item count and each row are read from the view model's
 * selectedAnswers every time. A tap asks the view model to remove that answer. onAnswerRemoved
 * then takes the position the answer had, so only that row is animated out.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.talent.Answer;

import java.util.List;

/**
 * The chosen interests as chips, read from the view model's selectedAnswers. A tap removes one.
 */
public class SelectedAnswersAdapter extends RecyclerView.Adapter<SelectedAnswersAdapter.Chip> {
    private final TalentWizardStepInterestsViewModel viewModel;

    public SelectedAnswersAdapter(TalentWizardStepInterestsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** index is the position the removed answer had, or -1 when it was not selected. */
    public void onAnswerRemoved(int index) {
        // Call this after selectedAnswers has changed, because notifyItemRemoved expects the count
        // to be one smaller already. For example, removing index 2 of 4 chips leaves 3, and the
        // chips after it move up. An index of -1 changes nothing.
        if (index >= 0) notifyItemRemoved(index);
    }

    @NonNull
    @Override
    public Chip onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Chip(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Chip chip, int position) {
        // The value cannot be null here, because a null list makes getItemCount return 0 and no
        // position is bound.
        Answer answer = viewModel.selectedAnswers.getValue().get(position);
        chip.text.setText(answer.getTitle());
        chip.text.setOnClickListener(v -> viewModel.removeAnswer(answer));
    }

    @Override
    public int getItemCount() {
        List<Answer> answers = viewModel.selectedAnswers.getValue();
        // No value yet means no chips.
        return answers != null ? answers.size() : 0;
    }

    static class Chip extends RecyclerView.ViewHolder {
        final TextView text;

        Chip(View view) {
            super(view);
            // The cast holds because the root of simple_list_item_1 is a TextView.
            text = (TextView) view;
        }
    }
}
