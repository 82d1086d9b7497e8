package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.network.ResponseState;
import org.junit.Test;

public class ResourceTest {

    private static Resource<String> fromResponse(ResponseState state, String data, Integer errorCode) {
        NetworkingError error = errorCode == null ? null : new NetworkingError(errorCode);
        return Resource.fromResponse(new NetworkResponse<>(null, null, state, data, error));
    }

    @Test
    public void fromResponseMapsNewCachedAndFailed() {
        Resource<String> fresh = fromResponse(ResponseState.NEW, "news", null);
        Resource<String> cached = fromResponse(ResponseState.CACHED, "old", -200);
        Resource<String> offline = fromResponse(ResponseState.FAILED, null, -200);

        assertEquals(ErrorType.RESPONSE, fresh.status);
        assertTrue(fresh.isSuccess() && fresh.isSuccessfulResponse() && !fresh.isError());
        assertEquals("news", fresh.getData());
        assertTrue(cached.isSuccess() && !cached.isSuccessfulResponse() && cached.isError());
        assertEquals("old", cached.getData());
        assertTrue(!offline.isSuccess() && offline.isError() && !offline.hasData());
        assertEquals(-200, offline.getError().getCode());
    }

    @Test
    public void loadingAndCompletionAreNoSuccess() {
        Resource<String> loading = Resource.loading();
        Resource<String> completed = Resource.completedWith(new NetworkResponse<>(null, null, ResponseState.NEW, "news", null));

        assertEquals(ErrorType.LOADING, loading.status);
        assertFalse(loading.isSuccess());
        assertNull(loading.getData());
        assertEquals(ErrorType.IDLE, completed.status);
        assertTrue(completed.isCompleted() && !completed.isSuccess());
        assertEquals("news", completed.getData());
        assertTrue(Resource.completed().isCompleted());
    }
}
