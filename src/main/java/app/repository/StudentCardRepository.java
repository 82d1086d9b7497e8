/*
 * Combines the student card and library card requests into one Cards value, exposed through a
 * single shared MediatorLiveData. getCards marks it loading and starts loadCards, which resets the
 * shared Cards, counts the requests the configured tabs need and observes each fetch. Each
 * observer copies data into cards, records error codes, and raises completedRequests on its
 * RESPONSE status. When the two counts match, the Cards is emitted as a NEW response, followed by
 * a completed marker.
 */
package app.repository;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.velsazo.mijnstucommapp.config.ConfigProviderStudentCard;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType;
import com.velsazo.mijnstucommapp.models.user.Cards;
import com.velsazo.mijnstucommapp.models.user.LibraryCards;
import com.velsazo.mijnstucommapp.models.user.StudentCard;

import java.util.List;

import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.network.ResponseState;
import app.resource.ErrorType;
import app.resource.Resource;
import app.util.CrashReporter;

public class StudentCardRepository extends BaseRepository {

    private static StudentCardRepository instance;

    private final ConfigProviderStudentCard configProvider;
    private MediatorLiveData<Resource<Cards>> cardsLiveData;
    /**
     * Both counters are reset on every load and compared in onRequestCompleted; isLoading stops a
     * second getCards call from restarting a load that is still counting.
     */
    private int expectedRequests;
    private int completedRequests;
    private Cards cards;
    private boolean isLoading;

    private StudentCardRepository() {
        isLoading = false;
        configProvider = new ConfigProviderStudentCard();
    }

    public static StudentCardRepository getInstance() {
        if (instance == null) {
            instance = new StudentCardRepository();
        }
        return instance;
    }

    private MutableLiveData<Resource<LibraryCards>> fetchLibraryCards(boolean forceRefresh) {
        return enqueueNetworkCall(getExplorerApi().getLibraryCards(), forceRefresh);
    }

    /**
     * Returns at most two: one for the library card tab, and one shared by the card, info and
     * internship tabs, since a single student card request serves all three. Tabs [STUDENT_CARD,
     * STUDENT_INFO] give 1.
     */
    private int countRequiredRequests(List<StudentCardPageType> configTabTypes) {
        int count = 0;
        if (configTabTypes.contains(StudentCardPageType.STUDENT_LIBRARY_CARD)) count++;
        if (configTabTypes.contains(StudentCardPageType.STUDENT_CARD)
                || configTabTypes.contains(StudentCardPageType.STUDENT_INFO)
                || configTabTypes.contains(StudentCardPageType.STUDENT_INTERNSHIP)) {
            count++;
        }
        return count;
    }

    private MutableLiveData<Resource<StudentCard>> fetchStudentCard(boolean forceRefresh) {
        return enqueueNetworkCall(getExplorerApi().getStudentCard(), forceRefresh);
    }

    private void loadCards(boolean forceRefresh) {
        // A load in progress is left to finish; the caller still gets the same LiveData and sees
        // its result.
        if (isLoading) return;

        List<StudentCardPageType> configTabTypes = configProvider.getStudentCardTabsThatNeedToBeShown();
        cards = new Cards(null, null, null);
        expectedRequests = countRequiredRequests(configTabTypes);
        // With no required requests isLoading stays false, so the next getCards call starts a new
        // load.
        if (expectedRequests > 0) isLoading = true;
        completedRequests = 0;

        if (configProvider.containsPageThatUsesStudentCard()) {
            observeStudentCard(forceRefresh);
        }

        if (configProvider.getIndexOfTabType(StudentCardPageType.STUDENT_LIBRARY_CARD) != -1) {
            observeLibraryCards(forceRefresh);
        }
    }

    private void observeLibraryCards(boolean forceRefresh) {
        final MutableLiveData<Resource<LibraryCards>> result = fetchLibraryCards(forceRefresh);
        result.observeForever(new Observer<Resource<LibraryCards>>() {
            @Override
            public void onChanged(Resource<LibraryCards> libraryCardsResource) {
                // Transport failures (code -200) are neither logged nor recorded as the status
                // code, but any data the resource carries is still copied into cards.
                if (libraryCardsResource != null) {

                    if (libraryCardsResource.hasError() && libraryCardsResource.getError().getCode() != -200) {
                        CrashReporter.logError(tag + "_loadStudentCard(); contains error: " + libraryCardsResource.getError().getError() + " " + libraryCardsResource.getError().getDescription() + "; with code: " + libraryCardsResource.getError().getCode(), new Exception(libraryCardsResource.getError().getMessage()));
                        onRequestError(libraryCardsResource.getError());
                    }
                    if (libraryCardsResource.hasData()) {
                        cards.setLibraryCards(libraryCardsResource.getData());
                    }
                    // Only the RESPONSE status counts the request as done; the observer then
                    // detaches itself, since observeForever has no lifecycle that would remove it.
                    if (libraryCardsResource.status == ErrorType.RESPONSE) {
                        completedRequests++;
                        onRequestCompleted();
                        result.removeObserver(this);
                    }
                }
            }
        });
    }

    private void observeStudentCard(boolean forceRefresh) {
        final MutableLiveData<Resource<StudentCard>> result = fetchStudentCard(forceRefresh);
        result.observeForever(new Observer<Resource<StudentCard>>() {
            @Override
            public void onChanged(Resource<StudentCard> cardResource) {
                // Works like the library card observer and shares the same completion count, so
                // the order in which the two requests finish does not matter.
                if (cardResource != null) {
                    if (cardResource.hasError() && cardResource.getError().getCode() != -200) {
                        CrashReporter.logError(tag + "_loadStudentCard(); contains error: " + cardResource.getError().getError() + " " + cardResource.getError().getDescription() + "; with code: " + cardResource.getError().getCode(), new Exception(cardResource.getError().getMessage()));
                        onRequestError(cardResource.getError());
                    }
                    if (cardResource.hasData()) {
                        cards.setStudentCard(cardResource.getData());
                    }
                    if (cardResource.status == ErrorType.RESPONSE) {
                        completedRequests++;
                        onRequestCompleted();
                        result.removeObserver(this);
                    }
                }
            }
        });
    }

    /**
     * The MediatorLiveData is created once and reused, so every caller observes the same instance;
     * setValue means this must run on the main thread.
     */
    public MutableLiveData<Resource<Cards>> getCards(boolean forceRefresh) {
        if (cardsLiveData == null) {
            cardsLiveData = new MediatorLiveData<>();
        }
        cardsLiveData.setValue(Resource.loading());
        loadCards(forceRefresh);
        return cardsLiveData;
    }

    private void onRequestCompleted() {
        if (completedRequests == expectedRequests) {
            cardsLiveData.setValue(Resource.fromResponse(new NetworkResponse<>(null, null, ResponseState.NEW, cards, null)));
            isLoading = false;
            cardsLiveData.setValue(Resource.completed());
        }
    }

    /**
     * A recorded 500 is kept when a 401 arrives; a recorded 401 is replaced when a 500 arrives;
     * with none recorded, the first code is taken.
     */
    private void onRequestError(NetworkingError networkingError) {
        // A recorded code of 404 or above (other than 0) is kept against later errors.
        if (cards.getStatusCode() == null || cards.getStatusCode() < 404 || cards.getStatusCode() == 0) {
            cards.setStatusCode(networkingError.getCode());
        }
    }
}
