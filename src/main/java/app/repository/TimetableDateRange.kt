/*
 * Pairs a start and an end string with value equality over both fields, and its component
 * operators allow destructuring as val (start, end) = range.
 */
package app.repository

class TimetableDateRange(val startDateUnixSec: String, val endDateUnixSec: String) {
    operator fun component1(): String = startDateUnixSec

    operator fun component2(): String = endDateUnixSec

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is TimetableDateRange) return false
        if (startDateUnixSec != o.startDateUnixSec) return false
        return if (endDateUnixSec != o.endDateUnixSec) false else true
    }

    override fun hashCode(): Int {
        var result = startDateUnixSec.hashCode()
        // Multiplying by 31 mixes both hashes, so swapping start and end usually gives a different
        // code.
        result = 31 * result + endDateUnixSec.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimetableDataRange(startDateUnixSec=$startDateUnixSec, endDateUnixSec=$endDateUnixSec)"
    }
}
