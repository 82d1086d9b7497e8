// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the place id and fields asked for.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest {

	private FetchPlaceRequest() {
	}

	public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> placeFields) {
		return new FetchPlaceRequest();
	}
}
