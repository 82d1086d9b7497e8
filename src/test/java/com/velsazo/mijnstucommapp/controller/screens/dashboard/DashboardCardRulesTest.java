/*
 * Checks DashboardViewModel's card rules without a server. storeConfig writes a config through
 * CoreStartTest.storeConfig, and each view model built afterwards takes its card list from that
 * stored config. The tests cover which DashboardBoxType entries appear and in what order, and that
 * the update card stays gone for new view models once refreshAll has removed it. They also cover
 * the counts that turn on the news and enrollment "more" links, and which placeholder an empty
 * news card picks from the network state the shadow ConnectivityManager reports.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard;

import static com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardBoxType.DEPRECATED_NOTIFICATION;
import static com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardBoxType.NEWS;
import static com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardBoxType.RESULTS;
import static com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardBoxType.UPDATE_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.CoreStartTest;
import com.velsazo.mijnstucommapp.models.news.News;
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.Collections;

/**
 * Which cards the dashboard shows, its "more" links and its empty states.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardRulesTest {

    /** Dashboard modules news, result and one without a card, and the given app_version settings. */
    private static void storeConfig(String storeVersion, String minSdk, String supportedSdk) {
        // The asserted lists show that news and "Result" become NEWS and RESULTS, in that order,
        // while "presence" gives no card. The three version values are pasted into the JSON
        // unescaped.
        CoreStartTest.storeConfig("{\"dashboard\": {\"name\": \"dashboard\", \"modules\": [{\"name\": \"news\"}, {\"name\": \"Result\"}, {\"name\": \"presence\"}]},"
                + " \"app_version\": {\"name\": \"app_version\", \"settings\": {\"store_app_version\": \"" + storeVersion
                + "\", \"min_sdk_version\": \"" + minSdk + "\", \"supported_sdk_version\": \"" + supportedSdk + "\"}}}");
    }

    /**
     * observeForever makes derived LiveData compute; the value is read straight away, so only
     * results set during that call show up.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> { });
        return liveData.getValue();
    }

    @Test
    public void cardsFollowTheConfigAndTheClosedUpdateCardStaysClosed() {
        storeConfig("9.0.0", "", "");
        DashboardViewModel viewModel = new DashboardViewModel();
        // With store version 9.0.0 and empty SDK settings, the update card comes first.
        assertEquals(Arrays.asList(UPDATE_NOTIFICATION, NEWS, RESULTS), viewModel.dashboardBoxes.getValue());
        viewModel.refreshAll();
        // refreshAll removes the update card, and a new view model built from the same config
        // leaves it out too, so the closing outlasts the instance.
        assertEquals(Arrays.asList(NEWS, RESULTS), viewModel.dashboardBoxes.getValue());
        assertEquals(Arrays.asList(NEWS, RESULTS), new DashboardViewModel().dashboardBoxes.getValue());
    }

    @Test
    public void deprecatedCardInsteadOfTheUpdateCardWithinTheSdkRange() {
        storeConfig("9.0.0", "21", "99");
        // With the range 21 to 99, the deprecated card takes the update card's place.
        assertEquals(Arrays.asList(DEPRECATED_NOTIFICATION, NEWS, RESULTS), new DashboardViewModel().dashboardBoxes.getValue());
        storeConfig("1.0.0", "21", "24");
        // With store version 1.0.0 and a range that ends at 24, neither notice card shows.
        assertEquals(Arrays.asList(NEWS, RESULTS), new DashboardViewModel().dashboardBoxes.getValue());
    }

    @Test
    public void moreLinksNeedTwoNewsItemsOrThreeEnrollments() {
        storeConfig("", "", "");
        DashboardViewModel viewModel = new DashboardViewModel();
        // The same item is added twice: the link counts list entries, not distinct items.
        News news = new News(1, "Titel", "Tekst", null, null, null);
        viewModel.getNews().setValue(Arrays.asList(news, news));
        viewModel.getEnrollmentProgress().setValue(Arrays.asList(new EnrollmentProgress(), new EnrollmentProgress()));
        assertTrue(valueOf(viewModel.hasMultipleNewsLiveData()));
        // Two enrollments are not enough; three are, as the next check shows.
        assertFalse(valueOf(viewModel.hasMultipleEnrollmentsLiveData()));
        viewModel.getEnrollmentProgress().setValue(Collections.nCopies(3, new EnrollmentProgress()));
        assertTrue(valueOf(viewModel.hasMultipleEnrollmentsLiveData()));
    }

    @Test
    public void emptyCardsSayWhetherTheInternetIsMissing() {
        storeConfig("", "", "");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // A Wi-Fi transport on the active network counts as being online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        DashboardViewModel viewModel = new DashboardViewModel();
        viewModel.getNews().setValue(Collections.emptyList());
        // An empty news list turns on the empty state, and online the placeholder says there is no
        // data.
        assertTrue(valueOf(viewModel.newsEmptyState()));
        assertEquals(R.string.dashboard_news_placeholder_no_data, (int) valueOf(viewModel.newsPlaceholder()));
        // Capabilities with no transport count as offline, and the same view model's placeholder
        // switches to the no-internet text.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertEquals(R.string.dashboard_news_placeholder_no_internet, (int) valueOf(viewModel.newsPlaceholder()));
    }
}
