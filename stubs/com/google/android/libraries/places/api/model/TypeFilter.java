// Stand-in for the Google Places SDK, which no registry here serves (a paid Google service): the kind of place a search looks for.
package com.google.android.libraries.places.api.model;

public enum TypeFilter { CITIES }
