package com.velsazo.mijnstucommapp.controller.screens.talent.overview;

/**
 * What the talent overview shows: the search, no matches, the vacancies, or no connection.
 */
public enum TalentOverviewState {
    SEARCHING, NO_MATCHES, VACANCIES, NO_INTERNET
}
