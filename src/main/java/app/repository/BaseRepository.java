package app.repository;

import androidx.lifecycle.MutableLiveData;

import app.api.ApiService;
import app.api.ConfigService;
import app.api.ContactSyncService;
import app.api.LoggingService;
import app.api.SurveyApiService;
import app.api.TerraApi;
import app.network.NetworkCall;
import app.client.ClientApplicationHolder;
import app.resource.Resource;
import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.util.CrashReporter;

/**
 * Base class for repositories that load network calls into LiveData.
 */
public class BaseRepository {

    /**
     * The simple name of the runtime subclass, used as a prefix in crash log messages.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * The response resource is set first, then a completion resource. A partial result completes
     * without the response; a full result completes with it.
     */
    private <T> void postResult(MutableLiveData<Resource<T>> result, boolean partialResult, NetworkResponse<T> networkResponse) {
        result.setValue(Resource.fromResponse(networkResponse));

        if (partialResult) {
            result.postValue(Resource.completed());
        } else {
            result.postValue(Resource.completedWith(networkResponse));
        }

        // Only errors that pass isReportableError reach the crash reporter; a response without an
        // error is never logged.
        if (networkResponse.getError() != null && isReportableError(networkResponse.getError())) {
            logNetworkError(networkResponse.getError());
        }
    }

    private void logNetworkError(NetworkingError networkingError) {
        CrashReporter.logError(tag + "_logNetworkError: Can't load object\n"
                + "NetworkingError networkingError: \n"
                + "Statuscode : " + networkingError.getCode() + "\n"
                + "Error: " + networkingError.getError() + "\n"
                + "Description: " + networkingError.getDescription(), new Exception(networkingError.getMessage()));
    }

    /**
     * -200 is the code NetworkFirstStrategy gives a failed call, and -100 the code
     * CacheOnlyStrategy gives a cache miss. These, and 401, are expected outcomes and are not
     * reported.
     */
    private static boolean isReportableError(NetworkingError networkingError) {
        int statuscode = networkingError.getCode();
        // network failures (-200), cache misses (-100) and unauthorized responses are not reported
        return statuscode != -200 &&
                statuscode != -100 &&
                statuscode != 401;

    }

    /**
     * Load the data from the NetworkCall as a partial result.
     *
     * @param networkCall The call to execute.
     */
    public <T> void loadInto(NetworkCall<T> networkCall, MutableLiveData<Resource<T>> result) {
        // A partial load that never forces a refresh.
        load(networkCall, result, false, true);
    }

    /**
     * Load the data from the NetworkCall as a complete result.
     *
     * @param forceRefresh Passed on to the call.
     * @param output       The output value for the request.
     */
    public <T> void refreshInto(NetworkCall<T> networkCall, MutableLiveData<Resource<T>> output, boolean forceRefresh) {
        // A full load, so the completion resource carries the response.
        load(networkCall, output, forceRefresh, false);
    }

    /**
     * Load the data from the NetworkCall.
     *
     * @param networkCall The call to execute.
     * @param result      The given result live data.
     * @param partial     If the result is only partial.
     */
    public <T> void load(NetworkCall<T> networkCall, MutableLiveData<Resource<T>> result, boolean forceRefresh, boolean partial) {

        // The callback runs whenever the strategy delivers; loading is set before enqueue, so a
        // result delivered during enqueue is not overwritten by it.
        result.postValue(Resource.loading());

        networkCall.enqueue(networkResponse -> postResult(result, partial, networkResponse), forceRefresh);
    }


    /**
     * Each call creates a new LiveData and a new load, so callers do not share results.
     */
    protected <T> MutableLiveData<Resource<T>> enqueueNetworkCall(NetworkCall<T> call) {
        MutableLiveData<Resource<T>> data = new MutableLiveData<Resource<T>>();

        loadInto(call, data);

        return data;
    }

    /**
     * Loaded as a partial result, with the refresh flag passed on to the call.
     */
    protected <T> MutableLiveData<Resource<T>> enqueueNetworkCall(NetworkCall<T> call, boolean forceRefresh) {
        MutableLiveData<Resource<T>> data = new MutableLiveData<Resource<T>>();

        load(call, data, forceRefresh, true);

        return data;
    }

    public ContactSyncService getRemoteApi() {
        return ClientApplicationHolder.getInstance().getContactSyncService();
    }

    public ConfigService getConfigService() {
        return ClientApplicationHolder.getInstance().getConfigService();
    }

    public ApiService getExplorerApi() {
        return ClientApplicationHolder.getInstance().getApiService();
    }

    public TerraApi getTerraApi() {
        return ClientApplicationHolder.getInstance().getTerraApi();
    }

    public SurveyApiService getSurveyApiService() {
        return ClientApplicationHolder.getInstance().getSurveyApiService();
    }

    public LoggingService getLogger() {
        return ClientApplicationHolder.getInstance().getLoggingService();
    }
}
