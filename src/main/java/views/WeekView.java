package views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.TimetableOverviewViewModel;

import app.calendar.CalendarDay;
import app.calendar.CalendarWeek;

/**
 * One row of the month calendar: a cell per day. A tap on a dated day selects it; with a lifecycle
 * owner the cells and the row follow the view model's day and week highlights.
 */
public class WeekView extends LinearLayout {

    public WeekView(Context context, CalendarWeek week, TimetableOverviewViewModel viewModel, int textColor) {
        super(context);
        for (CalendarDay day : week.getDays()) {
            addDay(day, viewModel).setTextColor(textColor);
        }
    }

    public WeekView(Context context, CalendarWeek week, TimetableOverviewViewModel viewModel, LifecycleOwner owner) {
        super(context);
        for (CalendarDay day : week.getDays()) {
            TextView cell = addDay(day, viewModel);
            viewModel.observeDayHighlight(day).observe(owner, cell::setBackgroundColor);
            viewModel.observeDayTextColor(day).observe(owner, cell::setTextColor);
        }
        viewModel.observeWeekHighlight(week.getStart()).observe(owner, this::setBackgroundColor);
    }

    private TextView addDay(CalendarDay day, TimetableOverviewViewModel viewModel) {
        TextView cell = new TextView(getContext());
        cell.setText(day.getLabel());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        if (day.getDate() != null && viewModel != null) {
            cell.setOnClickListener(v -> viewModel.onDaySelected(day.getDate()));
        }
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
