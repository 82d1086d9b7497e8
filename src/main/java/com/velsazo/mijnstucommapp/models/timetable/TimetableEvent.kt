package com.velsazo.mijnstucommapp.models.timetable

import com.google.gson.annotations.SerializedName
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import java.io.Serializable
import java.util.Arrays

data class TimetableEvent(
	val id: String,
	@JvmField val startDate: String,
	@JvmField val endDate: String,
	val startTime: String,
	val endTime: String,
	@SerializedName("short_name") val nameShort: String,
	@SerializedName("long_name") val nameLong: String,
	val typeName: String?,
	val activityType: String?,
	@SerializedName("student_sets") val attendees: Array<String>,
	val lecturers: Array<String> = emptyArray(),
	val locations: Array<Location>,
	val notes: String?,
	@SerializedName("lecturer_note") val lecturerNote: String?,
	val day: String,
	val description: String?,
	val status: Status?,
	val statusDefinition: Array<StatusDefinition>,
	val highlighted: Boolean,
	val conferenceUrl: String?
) : Serializable, Comparable<TimetableEvent> {
	/**
	 * startTime and endTime are the UTC "HH:mm" of the parsed dates ("" when a date does not parse);
	 * the other fields are left blank or empty.
	 */
	constructor(id: String, startDate: String, endDate: String, nameLong: String, typeName: String, description: String) : this(
		id=id,
		startDate=startDate,
		endDate=endDate,
		startTime=DateTimeStringUtils.formatDateTime(DateTimeUtils.parseDateTimeUtc(startDate), "HH:mm") ?: "",
		endTime=DateTimeStringUtils.formatDateTime(DateTimeUtils.parseDateTimeUtc(endDate), "HH:mm") ?: "",
		nameShort="",
		nameLong=nameLong,
		typeName=typeName,
		activityType="",
		attendees=emptyArray(),
		lecturers=emptyArray(),
		locations=emptyArray(),
		notes="",
		lecturerNote="",
		day="",
		description=description,
		status=null,
		statusDefinition=emptyArray(),
		highlighted=false,
		conferenceUrl="") {
	}

	/**
	 * Events are equal by id alone; any other type falls back to identity.
	 */
	override fun equals(other: Any?): Boolean {
		if (other is TimetableEvent) {
			return other.id == this.id
		}
		return super.equals(other)
	}

	val buildings: String
		get() {
			// Joins each location's name with ", ", e.g. two locations give "A, B".
			if (locations.isEmpty())
				return "-"

			val sb = StringBuilder()
			for ((index, location) in locations.withIndex())
				location.name.let {
					sb.apply {
						if (index >= 1) append(", ")
						append(it)
					}
				}

			return sb.toString()
		}

	val locationString: String
		get() {
			// "-" only when there are no locations; locations without rooms yield an empty string.
			if (locations.isEmpty())
				return "-"

			val sb = StringBuilder()
			// counts rooms across all locations so that every room after the first is separated
			var index = 0
			for (location in locations)
				for (room in location.rooms)
					room.name.let {
						sb.apply {
							if (index >= 1) append(", ")
							append(it)
						}
						index++
					}

			return sb.toString()
		}

	override fun hashCode(): Int {
		// Hashed by id alone, as equals compares by id alone.
		return id.hashCode()
	}

	/**
	 * Returns 0 only when the raw startDate strings match exactly, so the same instant written
	 * differently sorts as later (1).
	 */
	override fun compareTo(other: TimetableEvent): Int {
		// An event whose startDate does not parse sorts first, before one whose startDate parses.
		if (DateTimeUtils.parseDateTimeUtc(this.startDate) != null) {
			if (DateTimeUtils.parseDateTimeUtc(this.startDate)!!.isBefore(DateTimeUtils.parseDateTimeUtc(other.startDate) ?: return 1)) {
				return -1 // this date is earlier
			}
			else if (this.startDate == other.startDate) {
				return 0 // same as other
			}
			else {
				return 1 // this date is later
			}
		}

		return -1 // earlier because its null
	}

	/**
	 * Spelled out so the arrays print their contents rather than their identities.
	 */
	override fun toString(): String {
		return "TimetableEvent(id=$id, startDate=$startDate, endDate=$endDate, startTime=$startTime, endTime=$endTime, nameShort=$nameShort, nameLong=$nameLong, typeName=$typeName, activityType=$activityType, attendees=${Arrays.toString(
			attendees)}, lecturers=${Arrays.toString(lecturers)}, locations=${Arrays.toString(locations)}, notes=$notes, lecturerNote=$lecturerNote, day=$day, description=$description, status=$status, statusDefinition=${Arrays.toString(
			statusDefinition)}, highlighted=$highlighted, conferenceUrl=$conferenceUrl)"
	}
}
