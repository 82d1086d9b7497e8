/*
 * Robolectric tests of what the app keeps across a start and of how stored config reaches its
 * readers. The storeConfig helper parses JSON into a map of module names to modules and hands it
 * to the config handler. The tests then read it back through the check-in, settings-menu and
 * talent providers, and from file storage. The config handler, file storage and shared-preferences
 * storage are singletons, so what one step stores is what the next step reads. The single sign-on
 * test reads the state each SSOActivity puts in the URL it loads and returns that state in a
 * redirect.
 */
package com.velsazo.mijnstucommapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsazo.mijnstucommapp.config.ConfigHandler;
import com.velsazo.mijnstucommapp.config.ConfigProviderCheckIn;
import com.velsazo.mijnstucommapp.config.ConfigProviderSettingsMenu;
import com.velsazo.mijnstucommapp.config.ConfigProviderTalent;
import com.velsazo.mijnstucommapp.controller.screens.login.SSOActivity;
import com.velsazo.mijnstucommapp.models.config.Config;
import com.velsazo.mijnstucommapp.models.config.Module;
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage;
import com.velsazo.mijnstucommapp.models.talent.Category;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

	/** config.json's shape: top-level object of modules. */
	public static void storeConfig(String json) {
		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
		// Map<String, Module> with each top-level key as a module name instead of a map of plain
		// objects.
		Map<String, Module> modules = new Gson().fromJson(json, new TypeToken<Map<String, Module>>() {}.getType());
		// Storing goes through the config handler; the check at the end of
		// providerReadsStoredConfig shows that this also writes the config to file storage.
		ConfigHandler.getInstance().storeNewConfig(new Config(modules));
	}

	@Test
	public void applicationStartsOnEmptyDevice() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VelsaZoApplication);
		assertNotNull(ConfigHandler.getInstance());
		assertNotNull(FileLocalStorage.getInstance().getNewConfig());
		SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
		// With nothing stored yet, the device counts as a first run and as needing a login.
		assertTrue(storage.isFirstRun() && storage.doesUserRequireLogin());
		// Storing any access token is enough to clear the login requirement.
		storage.storeAccessToken("token");
		assertFalse(storage.doesUserRequireLogin());
	}

	@Test
	public void providerReadsStoredConfig() {
		storeConfig("{\"settings_menu\": {\"name\": \"settings_menu\", \"settings\": {\"seconds_before_reset_timer\": 300}},"
				+ " \"check_in\": {\"name\": \"check_in\", \"visible\": false}}");
		assertEquals(300, new ConfigProviderSettingsMenu().getSecondsBeforeResetTimer());
		// The check_in module's "visible": false is what makes the provider report it as not
		// enabled.
		assertFalse(new ConfigProviderCheckIn().isEnabled());
		// Stored for the next start too.
		assertEquals("settings_menu", FileLocalStorage.getInstance().getNewConfig().getModules().get("settings_menu").name());
	}

	@Test
	public void talentStepsAreSummedAndUnknownCategoriesAreEducation() {
		storeConfig("{\"talent\": {\"name\": \"talent\", \"settings\": {\"categories\": \"2,x,,3\"}}}");
		// Of "2,x,,3", only 2 and 3 add to the expected total of 5, so the non-numeric "x" and the
		// empty entry add nothing.
		assertEquals(5, new ConfigProviderTalent().getMinimumAmountOfSteps());
		assertEquals(Category.JOB, new ConfigProviderTalent().getCategoryForString("job"));
		// The category match is case-sensitive: "job" gives JOB, while "Job" does not match and
		// falls back to EDUCATION.
		assertEquals(Category.EDUCATION, new ConfigProviderTalent().getCategoryForString("Job"));
	}

	private static String stateSentBy(SSOActivity sso) {
		// The WebView is taken as the first child of the activity's content view.
		WebView page = (WebView) ((ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0);
		// The Robolectric shadow records the last URL the WebView was asked to load, and the state
		// is read from that URL's query string.
		return Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
	}

	@Test
	public void eachSingleSignOnWithoutAConfiguredStateSendsItsOwnAndTakesItsToken() {
		// The login settings give an endpoint and a redirect URI but no state, so each activity
		// has to supply its own.
		storeConfig("{\"login\": {\"name\": \"login\", \"settings\": {\"endpoint\": \"http://localhost:8089/sso/authorize\", \"redirect_URI\": \"rocwb://sso\"}}}");
		SSOActivity first = Robolectric.buildActivity(SSOActivity.class).setup().get();
		SSOActivity second = Robolectric.buildActivity(SSOActivity.class).setup().get();
		// Two activities built one after another must send different states.
		assertNotEquals(stateSentBy(first), stateSentBy(second));
		// The token travels in the redirect's fragment together with the state that the first
		// activity sent; onRedirect answers true and the token is stored.
		assertTrue(first.onRedirect(Uri.parse("rocwb://sso#access_token=token-1&state=" + stateSentBy(first))));
		assertEquals("token-1", SharedPreferencesLocalStorage.getInstance().getAccessToken());
	}
}
