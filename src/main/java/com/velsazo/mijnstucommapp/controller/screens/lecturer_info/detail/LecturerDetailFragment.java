/*
 * Shows one staff member's details from the serialized "lecturer" argument in the inflated detail
 * layout. Configuration decides whether the abbreviation and faculty lines appear and which
 * contact buttons are added, in the order the config lists the field names. Each button shows its
 * formatted value and passes it to CommonIntentsUtils to send mail or dial.
 */
package com.velsazo.mijnstucommapp.controller.screens.lecturer_info.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsazo.mijnstucommapp.config.ConfigProviderLecturerInfo;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.rocwestbrabant.R;

import app.util.CommonIntentsUtils;

/**
 * One staff member (argument "lecturer"): the name, the abbreviation and faculty when the settings
 * show them, and a button per contact field of lecturer_info_fields that mails or calls.
 */
public class LecturerDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lecturer_detail_fragment, container, false);
        StaffMember lecturer = getArguments() == null ? null : (StaffMember) getArguments().getSerializable("lecturer");
        // Without the argument, the layout is returned with its texts as the layout defines them.
        if (lecturer == null) {
            return view;
        }
        ConfigProviderLecturerInfo config = new ConfigProviderLecturerInfo();
        ((TextView) view.findViewById(R.id.nameText)).setText(lecturer.getFullName());
        showField(view.findViewById(R.id.abbreviationText), config.shouldShowLecturerAbbreviation(), R.string.lecturer_detail_abbreviation, lecturer.getAbbreviation());
        showField(view.findViewById(R.id.facultyText), config.shouldShowLecturerFaculty(), R.string.lecturer_detail_faculty, lecturer.getFaculty());
        LinearLayout buttons = view.findViewById(R.id.contactButtons);
        // Only "email" and "phone" make buttons, each only when its config switch is on and the
        // value is non-empty. Example: [phone, email, fax] with both switches on and both values
        // set gives a phone button, then an email button, and nothing for fax; a name listed twice
        // adds its button twice.
        for (String field : config.getRequestedDetailScreenFields()) {
            if ("email".equals(field) && config.showEmailButton() && hasText(lecturer.getEmail())) {
                addButton(buttons, getString(R.string.lecturer_detail_email, lecturer.getEmail()), v -> CommonIntentsUtils.sendEmail(lecturer.getEmail()));
            } else if ("phone".equals(field) && config.showCallButton() && hasText(lecturer.getPhone())) {
                addButton(buttons, getString(R.string.lecturer_detail_phone, lecturer.getPhone()), v -> CommonIntentsUtils.dialPhoneNumber(lecturer.getPhone()));
            }
        }
        return view;
    }

    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Visible only when the config allows it and the value is non-null and non-empty. Otherwise
     * the view is GONE, takes no space and keeps the text it had.
     */
    private static void showField(TextView view, boolean shown, int format, String value) {
        view.setVisibility(shown && hasText(value) ? View.VISIBLE : View.GONE);
        if (shown && hasText(value)) {
            view.setText(view.getContext().getString(format, value));
        }
    }

    private static void addButton(LinearLayout container, String text, View.OnClickListener action) {
        Button button = new Button(container.getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(action);
        container.addView(button);
    }
}
