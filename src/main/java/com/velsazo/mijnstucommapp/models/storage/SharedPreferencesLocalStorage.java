/*
 * Maps one private preferences file onto typed getters and setters; each getter reads with a
 * default and each setter writes through apply(), which saves asynchronously. The static instance
 * is replaced on every setInstanceWithContext call, and getInstance hands back whichever was made
 * last. flush removes the user-bound keys in a single edit and then switches the fingerprint
 * preference off in the default preferences file. Several keys are prefixes completed per call
 * with a version string or a data indicator, giving each its own entry. Absent values read as
 * empty, 0, -1, false, true, null or the epoch, depending on the getter.
 */
package com.velsazo.mijnstucommapp.models.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Small values kept in the app's shared preferences: tokens, user info, flags and dates.
 * Like FileLocalStorage, getInstance returns null until setInstanceWithContext runs.
 */
public class SharedPreferencesLocalStorage {

	/**
	 * Name of the private file; renaming it would leave every stored value unread by this class.
	 */
	private static final String PREFERENCES = "local_storage";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ID_TOKEN = "id_token";
	private static final String DEVICE_ID = "device_id";
	private static final String DEVICE_TOKEN = "device_token";
	private static final String FIRST_RUN = "first_run";
	private static final String SHOWN_DEPRECATED_OVERLAY = "shown_deprecated_overlay";
	private static final String OPEN_BETA_DIALOG_SHOWN = "open_beta_dialog_shown";
	private static final String UUID_KEY = "uuid";
	private static final String HAS_REMOTE_CONFIG = "has_remote_config";
	/**
	 * The queue is kept as one newline-joined string rather than a string set, which keeps its
	 * order.
	 */
	private static final String QUEUED_EVENTS = "queued_events";
	private static final String TEST_ENVIRONMENT = "test_environment";
	private static final String STUDENT_LOGOUT_TIME = "student_logout_time";
	private static final String IS_PARENT = "is_parent";
	private static final String PRESENCE_EVENT = "presence_registration_event";
	private static final String PRESENCE_BEACON = "presence_registration_beacon";
	private static final String PRESENCE_LEAVE_EARLY = "presence_registration_leave_early";
	private static final String APP_VERSION = "app_version";
	private static final String PASS_CODE = "pass_code";
	private static final String LOCKED = "locked";
	private static final String APP_LEFT_TIME = "app_left_time";
	private static final String USER_TIME_ZONE = "user_time_zone";
	private static final String CACHE_DATE = "cache_date";
	private static final String SUBSCRIPTIONS_HASHCODE = "timetable_subscriptions_hashcode";
	private static final String SHOW_FREE_DAYS = "timetable_show_free_days";
	private static final String CALENDAR_DISPLAY_TYPE = "timetable_calendar_display_type";
	private static final String BUDDY_PROFILE_SENT = "buddy_profile_sent";
	private static final String TALENT_PROFILE_SENT = "talent_profile_sent";
	private static final String STUDENT_NUMBER = "student_number";
	private static final String USERNAME = "username";
	private static final String BACKEND_VERSION = "backend_version";
	/**
	 * Kept as a string set, so stored visibility loses order and duplicates.
	 */
	private static final String CURRENT_VISIBILITY = "current_visibility";
	/**
	 * This and the next two keys end in an underscore and get a suffix per call: data indicator 3
	 * reads status_message_request_date_3.
	 */
	private static final String STATUS_MESSAGE_REQUEST_DATE = "status_message_request_date_";
	private static final String STATUS_MESSAGE_COOLDOWN_DATE = "status_message_cooldown_date_";
	private static final String DISMISSED_UPDATE_CARD = "dismissed_update_card_";
	private static final String WALKTHROUGH_SHOWN = "walkthrough_shown";

	/**
	 * Null until setInstanceWithContext runs; each later call swaps in a new object.
	 */
	private static SharedPreferencesLocalStorage instance;

	/**
	 * Held for setFingerPrint, which opens the default preferences instead of this file.
	 */
	private final Context context;
	private final SharedPreferences preferences;

	/**
	 * Private, so instances come only from setInstanceWithContext.
	 */
	private SharedPreferencesLocalStorage(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesLocalStorage getInstance() {
		return instance;
	}

	/**
	 * Makes the instance for this context. The application calls it once per process start, so
	 * a new application (as in each Robolectric test) never reads an earlier one's values.
	 */
	public static SharedPreferencesLocalStorage setInstanceWithContext(Context context) {
		// An earlier instance stays usable by code still holding it, but getInstance no longer
		// returns it.
		instance = new SharedPreferencesLocalStorage(context);
		return instance;
	}

	/**
	 * Clears what belongs to the logged-in user; device values, the first-run flag and the
	 * test environment stay.
	 */
	public void flush() {
		// One edit and one apply, so all removals land together. Also kept: the analytics UUID and
		// queue, backend version, student logout time, time zone, timetable display choices and
		// every prefixed key.
		preferences.edit()
				.remove(ACCESS_TOKEN).remove(ID_TOKEN).remove(IS_PARENT)
				.remove(STUDENT_NUMBER).remove(USERNAME).remove(CURRENT_VISIBILITY)
				.remove(PRESENCE_EVENT).remove(PRESENCE_BEACON).remove(PRESENCE_LEAVE_EARLY)
				.remove(PASS_CODE).remove(LOCKED).remove(APP_LEFT_TIME)
				.remove(SUBSCRIPTIONS_HASHCODE).remove(BUDDY_PROFILE_SENT).remove(TALENT_PROFILE_SENT)
				.apply();
		// Needed besides the edit above, because the fingerprint switch is stored in the default
		// preferences file.
		disableFingerPrint();
	}

	// Login and tokens

	public String getAccessToken() {
		// An absent token reads as empty, which doesUserRequireLogin treats as logged out.
		return preferences.getString(ACCESS_TOKEN, "");
	}

	public void storeAccessToken(String accessToken) {
		// Per SharedPreferences, putting null removes the key, so the getter returns empty again.
		preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
	}

	public void removeAccessToken() {
		preferences.edit().remove(ACCESS_TOKEN).apply();
	}

	public boolean doesUserRequireLogin() {
		// A stored empty token counts the same as no token.
		return getAccessToken().isEmpty();
	}

	public String getIdToken() {
		return preferences.getString(ID_TOKEN, "");
	}

	public void storeIdToken(String idToken) {
		preferences.edit().putString(ID_TOKEN, idToken).apply();
	}

	public boolean isNotParent() {
		// Inverted flag: absent means not a parent, so this returns true until
		// storeIsParent(true).
		return !preferences.getBoolean(IS_PARENT, false);
	}

	public void storeIsParent(boolean isParent) {
		preferences.edit().putBoolean(IS_PARENT, isParent).apply();
	}

	public DateTime getStudentLogoutTime() {
		long millis = preferences.getLong(STUDENT_LOGOUT_TIME, 0);
		// 0 stands for absence, so a logout time of exactly the epoch reads back as null.
		return millis == 0 ? null : new DateTime(millis);
	}

	public void storeStudentLogoutTime(DateTime time) {
		// time must be non-null; null throws NullPointerException from getMillis.
		preferences.edit().putLong(STUDENT_LOGOUT_TIME, time.getMillis()).apply();
	}

	// User info

	public String getStudentNumber() {
		return preferences.getString(STUDENT_NUMBER, "");
	}

	public void storeStudentNumber(String studentNumber) {
		preferences.edit().putString(STUDENT_NUMBER, studentNumber).apply();
	}

	public String getUsername() {
		return preferences.getString(USERNAME, "");
	}

	public void storeUsername(String username) {
		preferences.edit().putString(USERNAME, username).apply();
	}

	public String getBackendVersion() {
		return preferences.getString(BACKEND_VERSION, "");
	}

	public void storeBackendVersion(String backendVersion) {
		preferences.edit().putString(BACKEND_VERSION, backendVersion).apply();
	}

	public List<String> getCurrentVisibility() {
		// Copies the stored set into a new list, so callers may change it without touching the
		// preferences; order follows the set.
		return new ArrayList<>(preferences.getStringSet(CURRENT_VISIBILITY, new HashSet<>()));
	}

	public void storeCurrentVisibility(List<String> visibility) {
		// Duplicates collapse: [a, a, b] is stored as two entries, and a null list throws.
		preferences.edit().putStringSet(CURRENT_VISIBILITY, new HashSet<>(visibility)).apply();
	}

	// Device

	public String getDeviceToken() {
		return preferences.getString(DEVICE_TOKEN, "");
	}

	public void storeDeviceToken(String deviceToken) {
		preferences.edit().putString(DEVICE_TOKEN, deviceToken).apply();
	}

	public void storeDeviceId(String deviceId) {
		preferences.edit().putString(DEVICE_ID, deviceId).apply();
	}

	public boolean userHasDeviceId() {
		// Only presence is read back here; no getter in this class returns the id itself.
		return !preferences.getString(DEVICE_ID, "").isEmpty();
	}

	public int getAppVersion() {
		// -1 means no version stored, which no real versionCode equals since Android requires it
		// to be positive.
		return preferences.getInt(APP_VERSION, -1);
	}

	public void updateAppVersion(int versionCode) {
		preferences.edit().putInt(APP_VERSION, versionCode).apply();
	}

	public int getTestEnvironment() {
		return preferences.getInt(TEST_ENVIRONMENT, 0);
	}

	public void storeTestEnvironment(int testEnvironment) {
		preferences.edit().putInt(TEST_ENVIRONMENT, testEnvironment).apply();
	}

	public String getUserTimeZone(String defaultTimeZone) {
		// The caller's default is returned when nothing is stored.
		return preferences.getString(USER_TIME_ZONE, defaultTimeZone);
	}

	public void storeUserTimeZone(String timeZone) {
		preferences.edit().putString(USER_TIME_ZONE, timeZone).apply();
	}

	/**
	 * Stores now as the date the caches were last reset.
	 */
	public void cacheDateRefresh() {
		// Saved as epoch milliseconds; no getter in this class reads it back.
		preferences.edit().putLong(CACHE_DATE, new Date().getTime()).apply();
	}

	// First run and one-time dialogs

	public boolean isFirstRun() {
		// Absent means first run, so a fresh install returns true until onAppIsUsedOnce.
		return preferences.getBoolean(FIRST_RUN, true);
	}

	public void onAppIsUsedOnce() {
		preferences.edit().putBoolean(FIRST_RUN, false).apply();
	}

	public boolean hasNotShownDeprecatedOverlay() {
		// Inverted like isNotParent: true until setHasShownDeprecatedOverlay has run.
		return !preferences.getBoolean(SHOWN_DEPRECATED_OVERLAY, false);
	}

	public void setHasShownDeprecatedOverlay() {
		preferences.edit().putBoolean(SHOWN_DEPRECATED_OVERLAY, true).apply();
	}

	public boolean isOpenBetaDialogShown() {
		return preferences.getBoolean(OPEN_BETA_DIALOG_SHOWN, false);
	}

	public void setOpenBetaDialogIsShown() {
		preferences.edit().putBoolean(OPEN_BETA_DIALOG_SHOWN, true).apply();
	}

	public void resetOpenBetaDialogIsShown() {
		// Writes false rather than removing the key; reads give false either way.
		preferences.edit().putBoolean(OPEN_BETA_DIALOG_SHOWN, false).apply();
	}

	public boolean hasDismissedForcedUpdateCardForVersion(String appVersion) {
		// Keyed per version string, so dismissing the card for one version leaves it undismissed
		// for every other.
		return preferences.getBoolean(DISMISSED_UPDATE_CARD + appVersion, false);
	}

	public void setHasDismissedForcedUpdateCardForVersion(String appVersion) {
		preferences.edit().putBoolean(DISMISSED_UPDATE_CARD + appVersion, true).apply();
	}

	public boolean shouldWalkThroughBeShown() {
		// True until setWalkThroughShown stores the flag.
		return !preferences.getBoolean(WALKTHROUGH_SHOWN, false);
	}

	public void setWalkThroughShown() {
		preferences.edit().putBoolean(WALKTHROUGH_SHOWN, true).apply();
	}

	// Analytics

	public UUID getUuid() {
		String uuid = preferences.getString(UUID_KEY, null);
		// Absent gives null; a stored string that is not a UUID makes fromString throw
		// IllegalArgumentException.
		return uuid == null ? null : UUID.fromString(uuid);
	}

	public void saveUuid(UUID uuid) {
		preferences.edit().putString(UUID_KEY, uuid.toString()).apply();
	}

	public boolean hasRemoteConfig() {
		return preferences.getBoolean(HAS_REMOTE_CONFIG, false);
	}

	/**
	 * Set once to true and never cleared by flush.
	 */
	public void setHasRemoteConfig() {
		preferences.edit().putBoolean(HAS_REMOTE_CONFIG, true).apply();
	}

	/**
	 * Event names in the order they were queued; null when nothing is queued.
	 */
	public List<String> getQueuedEvents() {
		String events = preferences.getString(QUEUED_EVENTS, null);
		// Splits on newline, so stored "a\nb" gives [a, b] in a resizable ArrayList; event names
		// must not contain a newline.
		return events == null ? null : new ArrayList<>(Arrays.asList(events.split("\n")));
	}

	public void saveEventQueue(List<String> events) {
		// Replaces the whole stored queue with this list, joined by newlines.
		preferences.edit().putString(QUEUED_EVENTS, String.join("\n", events)).apply();
	}

	public void removeQueuedEvents() {
		preferences.edit().remove(QUEUED_EVENTS).apply();
	}

	// Pass code

	public String getPassCode() {
		return preferences.getString(PASS_CODE, "");
	}

	public void storePassCode(String passCode) {
		preferences.edit().putString(PASS_CODE, passCode).apply();
	}

	public boolean isLocked() {
		return preferences.getBoolean(LOCKED, false);
	}

	public void setLock(boolean locked) {
		preferences.edit().putBoolean(LOCKED, locked).apply();
	}

	public String getAppLeftTime() {
		// Null when absent, where most string getters here give empty.
		return preferences.getString(APP_LEFT_TIME, null);
	}

	public void storeAppLeftTime(String time) {
		// Stored as given; a null time removes the key.
		preferences.edit().putString(APP_LEFT_TIME, time).apply();
	}

	/**
	 * The fingerprint switch is the settings screen's preference (default preferences), which
	 * PassCodeUtils.isFingerPrintEnabled reads.
	 */
	public void enableFingerPrint() {
		setFingerPrint(true);
	}

	public void disableFingerPrint() {
		setFingerPrint(false);
	}

	private void setFingerPrint(boolean enabled) {
		// Opens its own editor on the default file; flush's removals on this file never reach it.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.preference_key_enable_fingerprint), enabled).apply();
	}

	// Presence registration

	public String getRegisteredPresenceRegistrationEvent() {
		return preferences.getString(PRESENCE_EVENT, "");
	}

	public void registerPresenceRegistrationEvent(String eventId) {
		preferences.edit().putString(PRESENCE_EVENT, eventId).apply();
	}

	public void unregisterPresenceRegistrationEvent() {
		// After removal the getter returns empty again.
		preferences.edit().remove(PRESENCE_EVENT).apply();
	}

	public String getRegisteredPresenceRegistrationBeacon() {
		return preferences.getString(PRESENCE_BEACON, "");
	}

	public void registerPresenceRegistrationBeacon(String beacon) {
		preferences.edit().putString(PRESENCE_BEACON, beacon).apply();
	}

	public void unregisterPresenceRegistrationBeacon() {
		preferences.edit().remove(PRESENCE_BEACON).apply();
	}

	public String getPresenceRegistrationTimeForLeavingEarly() {
		return preferences.getString(PRESENCE_LEAVE_EARLY, "");
	}

	public void setPresenceRegistrationTimeForLeavingEarly(String time) {
		preferences.edit().putString(PRESENCE_LEAVE_EARLY, time).apply();
	}

	public void removePresenceRegistrationTimeForLeavingEarly() {
		preferences.edit().remove(PRESENCE_LEAVE_EARLY).apply();
	}

	// Timetable

	public int getTimetableSubscriptionsHashcode() {
		// 0 when unset, indistinguishable from a stored hashcode of 0.
		return preferences.getInt(SUBSCRIPTIONS_HASHCODE, 0);
	}

	public void setTimetableSubscriptionsHashcode(int hashcode) {
		preferences.edit().putInt(SUBSCRIPTIONS_HASHCODE, hashcode).apply();
	}

	public boolean shouldScheduleShowFreeDays() {
		// Defaults to true, so free days show until switched off.
		return preferences.getBoolean(SHOW_FREE_DAYS, true);
	}

	public void setTimetableShouldShowScheduleFreeDays(boolean shouldShow) {
		preferences.edit().putBoolean(SHOW_FREE_DAYS, shouldShow).apply();
	}

	public CalendarDisplayType getCalendarDisplayType() {
		// Absent falls back to DAY; a stored name matching no constant makes valueOf throw
		// IllegalArgumentException.
		return CalendarDisplayType.valueOf(preferences.getString(CALENDAR_DISPLAY_TYPE, CalendarDisplayType.DAY.name()));
	}

	public void setCalendarDisplayType(CalendarDisplayType type) {
		// A null type puts null, which removes the key, so the getter then returns DAY.
		preferences.edit().putString(CALENDAR_DISPLAY_TYPE, type == null ? null : type.name()).apply();
	}

	// Buddy and talent

	public boolean isBuddyProfileSendToApi() {
		return preferences.getBoolean(BUDDY_PROFILE_SENT, false);
	}

	public void setBuddyProfileSendToApi() {
		preferences.edit().putBoolean(BUDDY_PROFILE_SENT, true).apply();
	}

	public void removeBuddyProfileSendToApi() {
		// Removing makes isBuddyProfileSendToApi read false again, the same as before it was set.
		preferences.edit().remove(BUDDY_PROFILE_SENT).apply();
	}

	public boolean isTalentProfileSendToApi() {
		return preferences.getBoolean(TALENT_PROFILE_SENT, false);
	}

	public void setTalentProfileSendToApi() {
		preferences.edit().putBoolean(TALENT_PROFILE_SENT, true).apply();
	}

	public void removeTalentProfileSendToApi() {
		preferences.edit().remove(TALENT_PROFILE_SENT).apply();
	}

	// Status messages, per data indicator; an absent date is the epoch (time 0)

	public Date getStatusMessageRequestDate(int dataIndicator) {
		// Each indicator has its own entry, so indicators never share a date.
		return new Date(preferences.getLong(STATUS_MESSAGE_REQUEST_DATE + dataIndicator, 0));
	}

	public void storeStatusMessageRequestDate(Date date, int dataIndicator) {
		// date must be non-null; storeStatusMessageCooldownDate is the one that accepts null.
		preferences.edit().putLong(STATUS_MESSAGE_REQUEST_DATE + dataIndicator, date.getTime()).apply();
	}

	public Date getStatusMessageCooldownDate(int dataIndicator) {
		return new Date(preferences.getLong(STATUS_MESSAGE_COOLDOWN_DATE + dataIndicator, 0));
	}

	public void storeStatusMessageCooldownDate(Date date, int dataIndicator) {
		// Null clears the entry, so the getter falls back to the epoch.
		if (date == null) {
			removeStatusMessageCooldownDate(dataIndicator);
		} else {
			preferences.edit().putLong(STATUS_MESSAGE_COOLDOWN_DATE + dataIndicator, date.getTime()).apply();
		}
	}

	public void removeStatusMessageCooldownDate(int dataIndicator) {
		preferences.edit().remove(STATUS_MESSAGE_COOLDOWN_DATE + dataIndicator).apply();
	}
}
