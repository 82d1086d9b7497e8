/*
 * Shows one month page as a vertical stack of WeekView rows, one per CalendarWeek of a PageModel.
 * The four-argument constructor watches the view model's page at monthIndex and rebuilds the rows
 * each time a non-empty page arrives. The attribute constructor leaves those fields null, so rows
 * come instead from the static bind methods and setters, once both a month object and a non-zero
 * text color are set.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;

import app.binding.TimetableMonthViewBinding;

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.TimetableOverviewViewModel;
import com.velsazo.rocwestbrabant.R;

import app.calendar.CalendarWeek;
import app.calendar.PageModel;

import views.WeekView;

@SuppressLint("ViewConstructor")
public class MonthView extends LinearLayout
{
	private TimetableMonthViewBinding binding;

	private PageModel monthObject;

	private int monthIndex;
	private int textColor;

	private TimetableOverviewViewModel viewModel;
	private LifecycleOwner lifecycleOwner;

	public MonthView(Context context, int index, TimetableOverviewViewModel viewModel, LifecycleOwner lifecycleOwner)
	{
		super(context);

		this.monthIndex = index;
		this.viewModel = viewModel;
		this.lifecycleOwner = lifecycleOwner;

		// Must follow the field assignments, because bindLayout reads viewModel, lifecycleOwner
		// and monthIndex to decide whether to observe.
		bindLayout();
	}

	public MonthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bindLayout();
	}

	private void bindLayout()
	{
		setOrientation(LinearLayout.VERTICAL);

		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.timetable_month_view, this, true);
		binding.setLifecycleOwner(lifecycleOwner);

		if (viewModel != null && lifecycleOwner != null)
		{
			viewModel.observePage(monthIndex).observe(lifecycleOwner, model -> onMonthLoaded(model));
		}
	}

	private void onMonthLoaded(PageModel month)
	{
		// A null or week-less page returns early, so the rows already shown stay as they are.
		if (month == null || month.getWeeks() == null || month.getWeeks().isEmpty())
		{
			return;
		}

		setRows(month);
	}

	public static void bindMonthObject(MonthView view, PageModel monthObject)
	{
		view.setMonthObject(monthObject);
	}

	public static void bindTextColor(MonthView view, int textColor)
	{
		view.setTextColor(textColor);
	}

	private void setRows(PageModel monthObject)
	{
		// Clearing first makes each call replace the rows instead of appending a second set.
		binding.weekRowsContainer.removeAllViews();
		for (CalendarWeek week : monthObject.getWeeks())
		{
			// Without a lifecycle owner the row is given the text color; with one, the owner is
			// passed and textColor is not.
			WeekView weekRow = lifecycleOwner == null
					? new WeekView(getContext(), week, viewModel, textColor)
					: new WeekView(getContext(), week, viewModel, lifecycleOwner);
			binding.weekRowsContainer.addView(weekRow);
		}
	}

	public void setMonthObject(PageModel monthObject)
	{
		this.monthObject = monthObject;

		// A color of 0 counts as unset. Whichever of the month object and the color is set last
		// builds the rows.
		if (textColor != 0)
		{
			setRows(monthObject);
		}
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;

		if (monthObject != null)
		{
			setRows(monthObject);
		}
	}

	public static void bindViewModel(MonthView view, TimetableOverviewViewModel viewModel)
	{
		view.setViewModel(viewModel);
	}

	/**
	 * Only stores the view model; it neither subscribes to a page nor rebuilds rows.
	 */
	public void setViewModel(TimetableOverviewViewModel viewModel)
	{
		this.viewModel = viewModel;
	}
}
