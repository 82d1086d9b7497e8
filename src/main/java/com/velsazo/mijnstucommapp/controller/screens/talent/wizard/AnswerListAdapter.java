/*
 * Shows each answer in the platform's checked list row. The adapter only displays the selected
 * flag and never changes it itself. A tap just hands the answer to onClick, so a check mark
 * changes only when the rows are bound again, e.g. after setAnswers.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.talent.Answer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Rows of a wizard step's answers: the title, checked while selected. A tap hands the answer to onClick.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.Row> {
    private final Consumer<Answer> onClick;
    private List<Answer> answers = new ArrayList<>();

    public AnswerListAdapter(Consumer<Answer> onClick) {
        this.onClick = onClick;
    }

    public void setAnswers(@Nullable List<Answer> answers) {
        // A null list becomes an empty one, so getItemCount and binding need no null checks. Every
        // row is redrawn.
        this.answers = answers != null ? answers : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_checked, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        Answer answer = answers.get(position);
        row.text.setText(answer.getTitle());
        // The check state follows the model's flag each time the row is bound.
        row.text.setChecked(answer.getSelected());
        // Set again on every bind, so a recycled row reports the answer it now shows, not the one
        // it showed before.
        row.text.setOnClickListener(v -> onClick.accept(answer));
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Row(View view) {
            super(view);
            // The cast holds because the root of simple_list_item_checked is a CheckedTextView.
            text = (CheckedTextView) view;
        }
    }
}
