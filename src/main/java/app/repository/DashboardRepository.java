/*
 * Builds the dashboard's LiveData streams, each backed by one call on the explorer API. Enrollment
 * progress, news and recent results go through enqueueNetworkCall as partial loads. The timetable
 * uses refreshInto, so its final value is completedWith the response rather than a bare completed
 * marker. The app-update card state is kept in the config provider, not fetched.
 */
package app.repository;

import androidx.lifecycle.MutableLiveData;

import com.velsazo.mijnstucommapp.config.ConfigProviderDashboard;
import com.velsazo.mijnstucommapp.models.news.News;
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress;
import com.velsazo.mijnstucommapp.models.results.Result;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

import java.util.List;

import app.resource.Resource;
import app.util.DateTimeUtils;

public class DashboardRepository extends BaseRepository {

    private static DashboardRepository instance;

    private final ConfigProviderDashboard configProvider = new ConfigProviderDashboard();

    public static DashboardRepository getInstance() {
        if (instance == null) {
            instance = new DashboardRepository();
        }
        return instance;
    }

    public MutableLiveData<Resource<List<EnrollmentProgress>>> getEnrollmentProgress(boolean forceRefresh) {
        return enqueueNetworkCall(getExplorerApi().getEnrollmentProgress(), forceRefresh);
    }

    public MutableLiveData<Resource<List<News>>> getNews(boolean forceRefresh) {
        return enqueueNetworkCall(getExplorerApi().getNews(0, 5), forceRefresh);
    }

    public MutableLiveData<Resource<List<Result>>> getResults(boolean forceRefresh) {
        return enqueueNetworkCall(getExplorerApi().getRecentStudyResults(3), forceRefresh);
    }

    public MutableLiveData<Resource<List<TimetableEvent>>> getTimetable(int limit, boolean forceRefresh) {
        MutableLiveData<Resource<List<TimetableEvent>>> result = new MutableLiveData<>();
        // The cutoff is the last millisecond of the day seven days ahead, turned into whole epoch
        // seconds by integer division; 1700000000999 ms becomes "1700000000".
        final String until = String.valueOf(DateTimeUtils.now().plusDays(7).withTime(23, 59, 59, 999).getMillis() /1000L);
        refreshInto(getExplorerApi().getTimetableUntil(until, limit), result, forceRefresh);
        return result;
    }

    public void closeAppUpdateCard() {
        configProvider.registerAppUpdateCardClosed();
    }
}
