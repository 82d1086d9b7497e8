/*
 * Holds a serializable id and name pair, and both equality and the hash code use these two fields.
 */
package com.velsazo.mijnstucommapp.models.timetable

import java.io.Serializable
import java.util.Objects

data class TimetableOption(
	val id: String,
	val name: String,
) : Serializable {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TimetableOption) return false

		if (id != other.id) return false
		if (name != other.name) return false

		return true
	}

	override fun hashCode(): Int {
		// Hashes the same two fields that equals compares, so equal options get equal hashes.
		return Objects.hash(id, name)
	}
}
