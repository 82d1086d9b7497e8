/*
 * Checks the Authorization header that the explorer client puts on outgoing calls. Before each
 * test, setUp points the stored config at a local mock server and stores an access token.
 * sentAuthorization queues one empty JSON answer, enqueues the call, waits for its callback and
 * reads back the header of the request the server received.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.NetworkCall;
import app.repository.RepositoryTestSupport;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Explorer calls carry the stored access token, unless they set their own Authorization header.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientApplicationHolderTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Rebuilds the clients so their explorer calls go to this server's /api/ path.
        RepositoryTestSupport.useExplorerUrl(server.url("/api/").toString());
        SharedPreferencesLocalStorage.getInstance().storeAccessToken("token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each call gets exactly one queued response. The loop idles the main looper so the callback
     * can run, and the ten-second deadline bounds the wait before the recorded request is read.
     */
    private String sentAuthorization(NetworkCall<?> call) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        boolean[] done = {false};
        call.enqueue(response -> done[0] = true);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return server.takeRequest().getHeader("Authorization");
    }

    @Test
    public void storedTokenGoesWithCallsWithoutTheirOwnHeader() throws Exception {
        ClientApplicationHolder holder = ClientApplicationHolder.getInstance();
        assertEquals("Bearer token-1", sentAuthorization(holder.getApiService().getUserInfo()));
        // login passes its own Basic header, and that header is sent in place of the stored token.
        assertEquals("Basic dTpw", sentAuthorization(holder.getApiService().login("Basic dTpw")));
    }
}
