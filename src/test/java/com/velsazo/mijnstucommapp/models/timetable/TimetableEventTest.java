/*
 * Checks TimetableEvent's equality and natural ordering. Two events with the same id but different
 * start times land in a HashSet as one element. Sorting with a null comparator uses compareTo, and
 * a start such as "onbekend", which isn't a timestamp, sorts before a parsable one.
 */
package com.velsazo.mijnstucommapp.models.timetable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TimetableEventTest {

	private static TimetableEvent event(String id, String startDate) {
		// The end time, name, type and empty final argument are fixed, so events built here differ
		// only in id and start.
		return new TimetableEvent(id, startDate, "2024-01-08T12:00:00Z", "Wiskunde", "les", "");
	}

	@Test
	public void anEventWhoseTimeChangedIsStillTheSameEventInAHashSet() {
		Set<TimetableEvent> events = new HashSet<>();
		events.add(event("1", "2024-01-08T09:00:00Z"));
		events.add(event("1", "2024-01-08T10:00:00Z"));
		assertEquals(1, events.size());
	}

	@Test
	public void anEventWithoutAReadableStartSortsBeforeOneWithIt() {
		List<TimetableEvent> events = new ArrayList<>(List.of(event("1", "onbekend"), event("2", "2024-01-08T09:00:00Z")));
		events.sort(null);
		assertEquals("1", events.get(0).getId());
	}
}
