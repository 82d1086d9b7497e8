/*
 * Each getter returns a new LiveData that a shared ContentRepository helper fills. The disclaimer
 * is fetched as content of the attendance disclaimer type.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.attendance.Attendance
import com.velsazo.mijnstucommapp.models.content.Content

/**
 * The student's attendance and the disclaimer shown with it.
 */
class AttendanceRepository : ContentRepository() {

    fun getAttendance(force: Boolean): MutableLiveData<Resource<Attendance>> {
        val response = MutableLiveData<Resource<Attendance>>()
        // The LiveData is passed to refreshInto before it is returned.
        refreshInto(explorerApi.getAttendance(), response, force)
        return response
    }

    fun getDisclaimer(force: Boolean): MutableLiveData<Resource<Content>> = getContent(attendanceDisclaimerType, force)
}
