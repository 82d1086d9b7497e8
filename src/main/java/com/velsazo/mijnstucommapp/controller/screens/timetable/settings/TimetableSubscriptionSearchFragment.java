/*
 * Searches for timetables and subscribes to the one picked. The radio group gets one button per
 * search-type name from ConfigProviderTimetable, and the first button is checked. The find button
 * maps the checked button's index to the search type at the same index and passes it, with the
 * trimmed query, to search. search lists the repository's results as rows. Tapping a row calls
 * add, which sends that result to updateTimetableOptions and reports the outcome in the message
 * line.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable;
import com.velsazo.mijnstucommapp.models.timetable.SearchResult;
import com.velsazo.rocwestbrabant.R;

import app.repository.TimetableSettingsRepository;
import app.resource.ErrorType;

/**
 * The TimetableSubscriptionSearch destination: a search type of the config's timetable_search
 * module, a query, and the matching timetables from the server; picking one adds it as a
 * subscription.
 */
public class TimetableSubscriptionSearchFragment extends Fragment {

    /**
     * Upper bound on the results asked of the repository for each search.
     */
    private static final int SEARCH_LIMIT = 25;

    /**
     * One repository per fragment instance, shared by search and add.
     */
    private final TimetableSettingsRepository repository = new TimetableSettingsRepository();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timetable_subscription_search_fragment, container, false);
        ConfigProviderTimetable config = new ConfigProviderTimetable();
        RadioGroup types = view.findViewById(R.id.typeGroup);
        for (String label : config.getSearchTypeNames()) {
            RadioButton button = new RadioButton(getContext());
            // Each button needs its own id for RadioGroup.check and getCheckedRadioButtonId to
            // work.
            button.setId(View.generateViewId());
            button.setText(label);
            types.addView(button);
        }
        if (types.getChildCount() > 0) {
            types.check(types.getChildAt(0).getId());
        }
        EditText query = view.findViewById(R.id.queryInput);
        view.findViewById(R.id.findButton).setOnClickListener(v -> {
            // The child position is used as an index into getSearchTypes, so the names and types
            // must come in the same order. With nothing checked, findViewById(-1) gives null,
            // indexOfChild gives -1 and the type sent is empty.
            int type = types.indexOfChild(types.findViewById(types.getCheckedRadioButtonId()));
            search(view, type < 0 ? "" : config.getSearchTypes().get(type), query.getText().toString().trim());
        });
        return view;
    }

    private void search(View view, String type, String query) {
        TextView message = view.findViewById(R.id.messageText);
        LinearLayout results = view.findViewById(R.id.resultsList);
        results.removeAllViews();
        // An empty query shows its hint and never reaches the repository; any other query first
        // clears the old message.
        message.setText(query.isEmpty() ? getString(R.string.timetable_search_empty_query) : "");
        if (query.isEmpty()) {
            return;
        }
        repository.searchTimetables(type, query, SEARCH_LIMIT).observe(getViewLifecycleOwner(), resource -> {
            // Only a resource whose status is RESPONSE is handled; any other status is ignored.
            if (resource.status != ErrorType.RESPONSE) {
                return;
            }
            // Cleared again so that each answer replaces the rows rather than adding to them.
            results.removeAllViews();
            if (resource.getData() == null || resource.getData().isEmpty()) {
                // Missing data with an error shows the error text; a null or empty list without an
                // error shows the no-results text.
                message.setText(resource.isError() ? R.string.error_occurred : R.string.timetable_search_no_results);
                return;
            }
            for (SearchResult result : resource.getData()) {
                TextView row = new TextView(getContext());
                row.setText(result.getName());
                // Padding is in raw pixels, not dp.
                row.setPadding(0, 24, 0, 24);
                row.setOnClickListener(v -> add(message, result));
                results.addView(row);
            }
        });
    }

    private void add(TextView message, SearchResult result) {
        repository.updateTimetableOptions(result, null).observe(getViewLifecycleOwner(), resource -> {
            // Success shows the added text and any other answer shows the error text; the results
            // list stays as it was.
            if (resource.status == ErrorType.RESPONSE) {
                message.setText(resource.isSuccess() ? R.string.timetable_search_added : R.string.error_occurred);
            }
        });
    }
}
