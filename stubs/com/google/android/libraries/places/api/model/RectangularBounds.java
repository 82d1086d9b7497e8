// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the area a search prefers.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds {

	private RectangularBounds() {
	}

	public static RectangularBounds newInstance(LatLngBounds bounds) {
		return new RectangularBounds();
	}
}
