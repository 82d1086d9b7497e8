/*
 * The screen comes from the attendance_fragment layout, and showAbsences fills a LinearLayout with
 * one plain TextView per absence, taking every text from the view model it is given. The method is
 * static and takes the view model as a parameter, so it does not depend on a fragment instance.
 */
package com.velsazo.mijnstucommapp.controller.screens.attendance;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.models.attendance.AttendanceInfo;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.BaseFragment;
import app.binding.AttendanceBinding;

/**
 * The student's attendance: hours, percentages, recent absences and the disclaimer.
 */
public class AttendanceFragment extends BaseFragment<AttendanceBinding, AttendanceViewModel> {

    /**
     * One row per absence: its description and, when there is one, its time range.
     */
    public static void showAbsences(LinearLayout container, List<AttendanceInfo> absences, AttendanceViewModel viewModel) {
        // Clearing first makes repeated calls replace the rows instead of adding to them; a null
        // list leaves the container empty.
        container.removeAllViews();
        if (absences == null) {
            return;
        }
        float density = container.getResources().getDisplayMetrics().density;
        for (AttendanceInfo absence : absences) {
            TextView row = new TextView(container.getContext());
            String text = viewModel.getAttendanceDescription(absence);
            if (viewModel.isTimeInfoAvailable(absence)) {
                text += "\n" + viewModel.formatAttendanceTimeRange(absence);
            }
            row.setText(text);
            // The padding is 8 dp above and below each row; at density 3 that is 24 px.
            row.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            container.addView(row);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attendance_fragment;
    }
}
