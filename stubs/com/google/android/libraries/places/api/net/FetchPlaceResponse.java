// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the fetched place.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {
	public abstract Place getPlace();
}
