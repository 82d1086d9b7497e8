/*
 * Holds an optional title, list of KeyValue options and list of SearchResult results. Gson builds
 * it through TimetableWizardItemDeserializer, which the JsonAdapter annotation attaches, and
 * equality and hash cover all three fields.
 */
package com.velsazo.mijnstucommapp.models.timetable

import com.google.gson.annotations.JsonAdapter
import com.velsazo.mijnstucommapp.deserializer.TimetableWizardItemDeserializer
import java.util.ArrayList

@JsonAdapter(TimetableWizardItemDeserializer::class)
data class TimetableWizardItem(
	var title: String? = null,
	var options: ArrayList<KeyValue>? = null,
	var results: ArrayList<SearchResult>? = null
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TimetableWizardItem) return false
		if (title != other.title) return false
		// ArrayList equality compares elements in order, so a null list and an empty list are not
		// equal.
		if (options != other.options) return false
		if (results != other.results) return false

		return true
	}

	override fun hashCode(): Int {
		// A null field counts as 0, while an empty list hashes to 1.
		var result = title?.hashCode() ?: 0
		result = 31 * result + (options?.hashCode() ?: 0)
		result = 31 * result + (results?.hashCode() ?: 0)
		return result
	}
}
