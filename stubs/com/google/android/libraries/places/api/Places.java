// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): there is no API key here, so
// the client answers every request with an ApiException (REQUEST_DENIED), as a real client without a key does.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

	/** PlacesStatusCodes.REQUEST_DENIED */
	private static final int REQUEST_DENIED = 9011;

	public static PlacesClient createClient(Context context) {
		return new PlacesClient() {
			@Override
			public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
				return Tasks.forException(denied());
			}

			@Override
			public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
				return Tasks.forException(denied());
			}
		};
	}

	private static ApiException denied() {
		return new ApiException(new Status(REQUEST_DENIED, "No Places API key"));
	}
}
