// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): see Places.createClient.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
	Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

	Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
