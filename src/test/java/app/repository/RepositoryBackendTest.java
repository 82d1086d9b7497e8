/*
 * Runs the app's repositories against a local backend.Server on port 8089, which is started and
 * stopped around each test. Most tests first call logInAsStudent, which stores the server's config
 * modules, marks the remote config loaded, logs in with Basic credentials and stores the returned
 * access token for later calls. The tests then load news, content, dynamic content, a talent step
 * and a status message, and check what the server's data set returns. Repositories that answer
 * through a callback are waited on by idling the main looper in a bounded loop.
 */
package app.repository;

import static app.repository.RepositoryTestSupport.awaitCompletion;
import static app.repository.RepositoryTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.velsazo.mijnstucommapp.config.ApiService;
import com.velsazo.mijnstucommapp.config.ConfigHandler;
import com.velsazo.mijnstucommapp.models.authentication.Login;
import com.velsazo.mijnstucommapp.models.config.Config;
import com.velsazo.mijnstucommapp.models.content.Content;
import com.velsazo.mijnstucommapp.models.content.DynamicContent;
import com.velsazo.mijnstucommapp.models.messaging.StatusMessage;
import com.velsazo.mijnstucommapp.models.config.Module;
import com.velsazo.mijnstucommapp.models.news.News;
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.models.talent.Step;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.network.NetworkResponse;
import app.util.DateTimeUtils;
import app.resource.Resource;
import backend.Server;

/**
 * The app's clients against the replacement server: config, login as a data-set user, then news.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryBackendTest {
    private Server server;

    @Before
    public void setUp() {
        server = Server.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logInAsStudent() throws Exception {
        // As the splash screen does on a first start: the config is stored, then marked loaded.
        ConfigRepository configRepository = new ConfigRepository();
        // Stores the server's modules as the app config and only then marks the remote config
        // loaded, the same order the splash screen uses.
        Map<String, Module> modules = response(awaitCompletion(configRepository.getConfigModules())).getData();
        ConfigHandler.getInstance().storeNewConfig(new Config(modules));
        configRepository.setRemoteConfigLoaded();

        // NO_WRAP keeps the encoded credentials on one line. A default Base64 encode ends with a
        // newline, which is not valid inside a header value.
        String basicAuth = "Basic " + Base64.encodeToString("student:student".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        BaseRepository repository = new BaseRepository();
        // login gives a NetworkCall, and enqueueNetworkCall turns it into LiveData that
        // awaitCompletion can wait on.
        Login login = response(awaitCompletion(repository.enqueueNetworkCall(repository.getExplorerApi().login(basicAuth)))).getData();
        SharedPreferencesLocalStorage.getInstance().storeAccessToken(login.getAccessToken());
    }

    @Test
    public void loggedInStudentGetsTheNews() throws Exception {
        logInAsStudent();
        List<Resource<List<News>>> emitted = awaitCompletion(new NewsRepository().loadNews(false, true));
        List<News> news = response(emitted).getData();
        // Checks the HTTP status of the underlying response, not only the parsed data.
        assertEquals(200, response(emitted).getResponse().rawResponse().code());
        assertTrue(news.stream().anyMatch(item -> item.getTitle().equals("Open dag op 24 januari")));
    }

    @Test
    public void privacyStatementComesFromTerra() throws Exception {
        Content content = response(awaitCompletion(new ContentRepository().getContent(ContentRepository.Companion.getPrivacyType(), true))).getData();
        assertEquals("Privacyverklaring", content.getTitle());
    }

    @Test
    public void dynamicContentComesFromExplorerOrTerra() throws Exception {
        logInAsStudent();

        // The same repository class reads from either service: the explorer is asked with the key
        // info, ApiService.TERRA with 1, and each returns its own item count.
        List<DynamicContent> explorer = response(awaitCompletion(new DynamicContentRepository(ApiService.EXPLORER).getDynamicContent("info", true))).getData();
        List<DynamicContent> terra = response(awaitCompletion(new DynamicContentRepository(ApiService.TERRA).getDynamicContent("1", true))).getData();
        assertEquals(2, explorer.size());
        assertEquals(1, terra.size());
    }

    @Test
    public void talentStepComesFromTheTalentApi() throws Exception {
        logInAsStudent();
        List<NetworkResponse<Step>> responses = new ArrayList<>();
        // fetchStep reports through a callback rather than LiveData. The loop idles the main
        // looper up to 500 times, 10 ms apart, until the first response arrives.
        new TalentRepository().fetchStep(1, null, responses::add);
        for (int i = 0; i < 500 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, responses.get(0).getData().getPossibleAnswers().size());
    }

    /**
     * Returns an empty list when nothing was delivered within about 100 rounds of 10 ms, which is
     * how a skipped request shows.
     */
    private List<StatusMessage> loadStatusMessage() throws InterruptedException {
        List<StatusMessage> shown = new ArrayList<>();
        new StatusMessageRepository().loadStatusMessage(1, shown::add);
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shown;
    }

    @Test
    public void statusMessageIsAskedForAgainOnlyOnceItsCooldownEnds() throws Exception {
        SharedPreferencesLocalStorage storage = SharedPreferencesLocalStorage.getInstance();
        // Asked five hours ago, with a cooldown that ends in four and a half.
        storage.storeStatusMessageRequestDate(DateTimeUtils.now().minusHours(5).toDate(), 1);
        storage.storeStatusMessageCooldownDate(DateTimeUtils.now().plusMinutes(270).toDate(), 1);
        assertTrue(loadStatusMessage().isEmpty());
        // Moving the cooldown one minute into the past lets the same request through, so the
        // server's message is delivered.
        storage.storeStatusMessageCooldownDate(DateTimeUtils.now().minusMinutes(1).toDate(), 1);
        assertEquals("Onderhoud", loadStatusMessage().get(0).getTitle());
    }
}
