/*
 * Exercises the NetworkCall adapter end to end against a mock server, with a ResponseCache in a
 * temporary folder so each test starts with an empty response store. TestApi declares one endpoint
 * per cache rule: news carries CacheOffline, while config and timetable carry a 60-second
 * CacheMaxAge. Each test enqueues server answers and runs calls through await. It then checks the
 * ResponseState, data and error code that come back, plus what the cache stored and how many
 * requests the server saw.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.network.cache.CacheRegistry;
import app.network.cache.ResponseCache;
import app.repository.BaseRepository;
import app.repository.BaseFlowRepository;
import app.resource.Resource;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

@RunWith(RobolectricTestRunner.class)
public class NetworkCallTest {

    interface TestApi {
        @CacheOffline
        @GET("news")
        NetworkCall<String> news();

        @CacheMaxAge(60)
        @GET("config")
        NetworkCall<String> config();

        @CacheMaxAge(60)
        @GET("timetable")
        NetworkCall<String> timetable(@Query("start_date") String start, @Query("end_date") String end);
    }

    /**
     * A new folder per test keeps cached bodies of one test out of the next.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private ResponseCache cache;
    private Retrofit retrofit;
    private TestApi api;

    @Before
    public void setUp() throws Exception {
        server.start();
        cache = new ResponseCache(folder.getRoot(), new Gson());
        // Runnable::run makes Retrofit run callbacks on whichever thread finishes the call,
        // instead of posting them to Android's main thread, so await can block without idling a
        // looper.
        retrofit = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new NetworkCallAdapterFactory(new NetworkOptions(cache)))
                .callbackExecutor(Runnable::run)
                .build();
        api = retrofit.create(TestApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Turns the callback into a blocking result: the single-slot queue receives the one response,
     * and poll returns null if none arrives within five seconds, so the caller's next use of the
     * response fails.
     */
    private static <T> NetworkResponse<T> await(NetworkCall<T> call) throws InterruptedException {
        BlockingQueue<NetworkResponse<T>> result = new ArrayBlockingQueue<>(1);
        call.enqueue(result::add);
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void successfulCallDeliversNewAndStoresBody() throws Exception {
        server.enqueue(new MockResponse().setBody("\"hello\""));
        NetworkResponse<String> response = await(api.news());
        assertEquals(ResponseState.NEW, response.getState());
        assertEquals("hello", response.getData());
        // The cache key is the full request URL, so the stored body can be read back with the same
        // string.
        assertEquals("hello", cache.load(server.url("/news").toString(), String.class));
    }

    @Test
    public void failedCallFallsBackToCacheWithErrorCode() throws Exception {
        server.enqueue(new MockResponse().setBody("\"hello\""));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        // The same NetworkCall object is enqueued twice: the first run stores the body, and the
        // second gets the 500 and falls back to that stored body.
        NetworkCall<String> call = api.news();
        await(call);
        NetworkResponse<String> response = await(call);
        assertEquals(ResponseState.CACHED, response.getState());
        assertEquals("hello", response.getData());
        // The fallback still carries the server's status and body text as its error.
        assertEquals(500, response.getError().getCode());
        assertEquals("down", response.getError().getDescription());
    }

    @Test
    public void networkFailureWithoutCacheGivesMinus200() throws Exception {
        // DISCONNECT_AT_START drops the connection before any response, a connection failure
        // rather than an HTTP status, which the adapter reports as -200 with no data.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        NetworkResponse<String> response = await(api.news());
        assertEquals(ResponseState.FAILED, response.getState());
        assertNull(response.getData());
        assertEquals(-200, response.getError().getCode());
    }

    @Test
    public void freshEntryIsReadFromCacheOnlyAndMissGivesMinus100() throws Exception {
        // Marking the config URL as just updated makes its 60-second entry count as fresh, so the
        // adapter reads only the cache. Nothing has been stored yet, so the result is a miss with
        // -100 and the server gets no request.
        CacheRegistry.getInstance().setLastUpdated(server.url("/config").toString(), new Date());
        NetworkResponse<String> response = await(api.config());
        assertEquals(ResponseState.FAILED, response.getState());
        assertEquals(-100, response.getError().getCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void runningTheRequestWithoutDatesMakesTheFreshDateRangesAskTheServerAgain() throws Exception {
        server.enqueue(new MockResponse().setBody("\"old\""));
        assertEquals("old", await(api.timetable("1", "2")).getData());
        // As TimetableRepository.clearTimetable does after the subscriptions changed.
        server.enqueue(new MockResponse().setBody("\"all\""));
        // Runs synchronously with empty dates. Per the test name, this request makes the dated
        // timetable ranges that were fresh ask the server again.
        api.timetable("", "").execute();
        // Drains the two recorded requests, the dated call and the undated one.
        server.takeRequest();
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("\"new\""));
        // Without that step the 1–2 range would still be fresh within its 60 seconds and answered
        // from the cache as old. Getting new shows the server was asked again.
        assertEquals("new", await(api.timetable("1", "2")).getData());
    }

    @Test
    public void factoryRefusesRawNetworkCallAndSkipsOtherTypes() {
        NetworkCallAdapterFactory factory = new NetworkCallAdapterFactory(new NetworkOptions(cache));
        // A raw NetworkCall has no type argument to convert the body to, so the factory throws.
        // For a type other than NetworkCall it returns null, so Retrofit tries its next call
        // adapter factory.
        assertThrows(IllegalStateException.class, () -> factory.get(NetworkCall.class, new Annotation[0], retrofit));
        assertNull(factory.get(String.class, new Annotation[0], retrofit));
    }

    @Test
    public void aResultDeliveredDuringEnqueueReachesObserversAfterLoading() throws Exception {
        server.enqueue(new MockResponse().setBody("\"hello\""));
        await(api.config());
        // Now fresh in the cache, so each load below is answered during its enqueue (this client runs callbacks in place).
        MutableLiveData<Resource<String>> loaded = new MutableLiveData<>();
        // Both repository bases are checked with the same fresh config, and each fills its
        // LiveData before any observer is attached.
        new BaseRepository().loadInto(api.config(), loaded);
        MutableLiveData<Resource<String>> loaded2 = new MutableLiveData<>();
        new BaseFlowRepository().enqueueNetworkCall(api.config(), loaded2);
        List<Resource<String>> seen = new ArrayList<>();
        List<Resource<String>> seen2 = new ArrayList<>();
        loaded.observeForever(seen::add);
        loaded2.observeForever(seen2::add);
        // The observers attach only after loading, so a result set during enqueue must still reach
        // them once the main looper runs. Each list must hold the data and end with a completed
        // resource.
        shadowOf(Looper.getMainLooper()).idle();
        for (List<Resource<String>> emitted : List.of(seen, seen2)) {
            assertTrue(emitted.stream().anyMatch(resource -> "hello".equals(resource.getData())));
            assertTrue(emitted.get(emitted.size() - 1).isCompleted());
        }
    }
}
