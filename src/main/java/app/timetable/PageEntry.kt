package app.timetable

/**
 * A loaded timetable page and the hash of the data it was built from.
 */
class PageEntry(val page: Int, val hash: Int)
