/*
 * Checks which failed loads reach the crash reporter, counted as the log lines Robolectric
 * captured under the FirebaseCrashlytics tag. Each test points the explorer client at a mock
 * server and makes the load fail with an error status, a dropped connection or a missing cache
 * file. It then checks both the error code the load ends with and the report count.
 */
package app.repository;

import static app.repository.RepositoryTestSupport.awaitCompletion;
import static app.repository.RepositoryTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.velsazo.mijnstucommapp.models.contacts.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import app.resource.Resource;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Network failures (-200), cache misses (-100) and 401 are expected and not reported to the crash
 * reporter; other errors are.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryReportingTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        RepositoryTestSupport.useExplorerUrl(server.url("/api/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private int reports() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").size();
    }

    /**
     * Loads contacts with true to completion and takes the error code from the resource that
     * carried the response.
     */
    private int loadContactsWithCode() throws InterruptedException {
        List<Resource<List<Contact>>> emitted = awaitCompletion(new ContactRepository().getContacts(true));
        return response(emitted).getError().getCode();
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(500, loadContactsWithCode());
        assertEquals(1, reports());
    }

    @Test
    public void unauthorizedIsNotReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        assertEquals(401, loadContactsWithCode());
        assertEquals(0, reports());
    }

    @Test
    public void networkFailureIsNotReported() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals(-200, loadContactsWithCode());
        assertEquals(0, reports());
    }

    @Test
    public void cacheMissIsNotReported() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        // The first load stores the empty list and marks it fresh. Its request is the only one the
        // server ever sees.
        awaitCompletion(new StudyProgressViewModel().getStudyProgress(false));
        // The response is still fresh, so the next load reads only the cache, which is now gone.
        for (File file : new File(RuntimeEnvironment.getApplication().getCacheDir(), "responses").listFiles()) {
            file.delete();
        }
        List<Resource<List<com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress>>> emitted =
                awaitCompletion(new StudyProgressViewModel().getStudyProgress(false));
        assertEquals(-100, response(emitted).getError().getCode());
        // A single request in total shows the second load never went to the network.
        assertEquals(1, server.getRequestCount());
        assertEquals(0, reports());
    }
}
