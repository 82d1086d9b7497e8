/*
 * Display states for a calendar day, each with a fixed has-data flag that only DEFAULT_WITH_DATA
 * sets.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager;

public enum DayState
{
	DEFAULT(false),
	OTHER_MONTH(false),
	DEFAULT_WITH_DATA(true);

	private final boolean hasData;

	DayState(boolean hasData)
	{
		this.hasData = hasData;
	}

	public boolean hasData()
	{
		return hasData;
	}
}
