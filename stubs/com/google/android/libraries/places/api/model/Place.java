// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): a place and the fields a request can ask for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

	public abstract LatLng getLatLng();

	public enum Field { LAT_LNG }
}
