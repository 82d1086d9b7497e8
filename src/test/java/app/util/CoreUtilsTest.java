package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

	private void leftAppSecondsAgo(int seconds) {
		SharedPreferencesLocalStorage.getInstance().storeAppLeftTime(DateTimeUtils.nowUtc().minusSeconds(seconds).toString());
	}

	@Test
	public void appLocksOnlyAfterTheTimeout() {
		CoreStartTest.storeConfig("{\"settings_menu\": {\"settings\": {\"seconds_before_reset_timer\": \"60\"}}}");
		PassCodeUtils.setPassCode("1234");
		PassCodeUtils.lockApp();
		leftAppSecondsAgo(10);
		assertFalse(PassCodeUtils.shouldLockApp());
		leftAppSecondsAgo(120);
		assertTrue(PassCodeUtils.shouldLockApp());
		assertTrue(PassCodeUtils.checkPassCode("1234"));
		PassCodeUtils.clearPassCode();
		assertFalse(PassCodeUtils.shouldLockApp());
	}

	@Test
	public void dateTexts() {
		DateTime yesterday = DateTimeUtils.now().minusDays(1).withTime(9, 5, 0, 0);
		assertEquals("Gisteren om 09:05", DateTimeStringUtils.getDaysAgoString(yesterday, RuntimeEnvironment.getApplication()));
		assertEquals("2 uur geleden", DateTimeStringUtils.getTimeAgoString(DateTimeUtils.now().minusMinutes(125), RuntimeEnvironment.getApplication()));
	}
}
