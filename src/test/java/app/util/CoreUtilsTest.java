/*
 * Tests several utility classes under Robolectric: the passcode lock timeout, the Dutch relative
 * date texts, times near midnight and fixed-offset zones, parser results on unreadable input, and
 * ordered-list numbering in formatted HTML text. Tests that change the default time zone restore
 * it in a finally block, so later tests run in the zone they started with.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import app.base.ViewBindingAdapters;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

	/**
	 * Stores the time the app was left as a UTC timestamp string, the given number of seconds in
	 * the past.
	 */
	private void leftAppSecondsAgo(int seconds) {
		SharedPreferencesLocalStorage.getInstance().storeAppLeftTime(DateTimeUtils.nowUtc().minusSeconds(seconds).toString());
	}

	@Test
	public void appLocksOnlyAfterTheTimeout() {
		// With a 60-second timeout, 10 seconds away keeps the app open and 120 seconds locks it.
		CoreStartTest.storeConfig("{\"settings_menu\": {\"settings\": {\"seconds_before_reset_timer\": \"60\"}}}");
		PassCodeUtils.setPassCode("1234");
		PassCodeUtils.lockApp();
		leftAppSecondsAgo(10);
		assertFalse(PassCodeUtils.shouldLockApp());
		leftAppSecondsAgo(120);
		assertTrue(PassCodeUtils.shouldLockApp());
		assertTrue(PassCodeUtils.checkPassCode("1234"));
		// Once the passcode is cleared, the app no longer locks, even past the timeout.
		PassCodeUtils.clearPassCode();
		assertFalse(PassCodeUtils.shouldLockApp());
	}

	@Test
	public void dateTexts() {
		DateTime yesterday = DateTimeUtils.now().minusDays(1).withTime(9, 5, 0, 0);
		assertEquals("Gisteren om 09:05", DateTimeStringUtils.getDaysAgoString(yesterday, RuntimeEnvironment.getApplication()));
		// 125 minutes ago is shown as 2 hours.
		assertEquals("2 uur geleden", DateTimeStringUtils.getTimeAgoString(DateTimeUtils.now().minusMinutes(125), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aUtcTimeJustAfterMidnightOnADeviceAheadOfUtcIsToday() {
		DateTimeZone zone = DateTimeZone.getDefault();
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
		try {
			// Thirty minutes after local midnight in Amsterdam is still the previous day in UTC.
			// The texts must judge the day in the device zone, so they show today at 00:30.
			DateTime earlyToday = DateTimeUtils.now().withTimeAtStartOfDay().plusMinutes(30).withZone(DateTimeZone.UTC);
			assertEquals("Vandaag om 00:30", DateTimeStringUtils.getDaysAgoString(earlyToday, RuntimeEnvironment.getApplication()));
			assertEquals("Vandaag", DateTimeStringUtils.getDayIndicatorOrDate(earlyToday, RuntimeEnvironment.getApplication()));
		} finally {
			DateTimeZone.setDefault(zone);
		}
	}

	@Test
	public void aDeviceOnAFixedUtcPlusOneZoneKeepsItsOffsetInWinter() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
		try {
			long winter = new DateTime(2026, 1, 15, 12, 0, DateTimeZone.UTC).getMillis();
			// A fixed GMT+01:00 zone has no daylight-saving rules. In a January instant, the
			// offset for the device zone id must equal the JVM zone's 3,600,000 ms, one hour.
			assertEquals(3_600_000, DateTimeZone.forID(TimeZoneUtils.getDeviceTimeZoneId()).getOffset(winter));
			assertEquals(3_600_000, TimeZone.getDefault().getOffset(winter));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void valuesTheParsersCannotReadGiveNullOrZero() {
		assertNull(DateTimeUtils.parseMonth("januari 2024"));
		// Accepted as numbers, though not readable as an int or a double.
		assertEquals(0, NumberFormatter.parseInt("3.5"));
		assertEquals(0.0, NumberFormatter.parseDouble("1.234,5"), 0);
	}

	@Test
	public void eachOrderedListCountsFromOne() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		// Two separate lists: the second must restart at 1, so its only item reads "1. c" and not
		// "3. c".
		ViewBindingAdapters.setFormattedText(view, "<ol><li>a</li><li>b</li></ol><ol><li>c</li></ol>", false, true, null);
		assertTrue(view.getText().toString().contains("1. c"));
	}
}
