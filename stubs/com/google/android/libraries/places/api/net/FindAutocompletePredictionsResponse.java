// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the places found.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public abstract class FindAutocompletePredictionsResponse {
	public abstract List<AutocompletePrediction> getAutocompletePredictions();
}
