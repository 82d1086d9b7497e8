/*
 * Builds an alert dialog whose message joins each feature highlight's title and description as its
 * own paragraph; the close button only dismisses it.
 */
package com.velsazo.mijnstucommapp.controller.screens.whats_new;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velsazo.mijnstucommapp.models.whats_new.FeatureHighlight;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

/**
 * What's new: the feature highlights handed in as FEATURE_HIGHLIGHTS, each with its title and text, and a close button.
 */
public class WhatsNewDialogFragment extends DialogFragment {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        // requireArguments throws without arguments, and the unchecked cast needs the argument to
        // be a list of FeatureHighlight.
        for (FeatureHighlight highlight : (List<FeatureHighlight>) requireArguments().getSerializable("FEATURE_HIGHLIGHTS")) {
            text.append(highlight.getTitle()).append('\n').append(highlight.getDescription()).append("\n\n");
        }
        // trim drops the blank line after the last highlight: "A\nx\n\nB\ny\n\n" becomes
        // "A\nx\n\nB\ny".
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.whats_new_title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.dialog_close, null)
                .create();
    }
}
