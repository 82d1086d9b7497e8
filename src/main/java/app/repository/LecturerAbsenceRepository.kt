package app.repository

import app.network.NetworkResponse

/**
 * The absent staff members, as a push message about a lecturer's absence refreshes them.
 */
class LecturerAbsenceRepository : BaseRepository() {

    /**
     * Requests the absent staff members and discards the result; the cache keeps the response.
     */
    fun refresh() {
        explorerApi?.getAbsentStaffMembers()?.enqueue { ignoreResult(it) }
    }

    private fun ignoreResult(networkResponse: NetworkResponse<*>) {
    }
}
