// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): a place found by a search.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {

	public abstract String getPlaceId();

	public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);
}
