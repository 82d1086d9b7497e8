// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the token that groups the searches of one session.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

	public static AutocompleteSessionToken newInstance() {
		return new AutocompleteSessionToken();
	}
}
