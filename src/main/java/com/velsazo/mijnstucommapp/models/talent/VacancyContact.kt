/*
 * Pairs a Contact with a preference given as an id and name.
 */
package com.velsazo.mijnstucommapp.models.talent

data class VacancyContact(
    val contact: Contact,
    val preference: IDName
)
