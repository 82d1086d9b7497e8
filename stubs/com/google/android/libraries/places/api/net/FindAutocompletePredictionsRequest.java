// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): a search query with its area, type and session.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {

	private FindAutocompletePredictionsRequest() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setLocationBias(RectangularBounds locationBias) {
			return this;
		}

		public Builder setTypeFilter(TypeFilter typeFilter) {
			return this;
		}

		public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
			return this;
		}

		public Builder setQuery(String query) {
			return this;
		}

		public FindAutocompletePredictionsRequest build() {
			return new FindAutocompletePredictionsRequest();
		}
	}
}
