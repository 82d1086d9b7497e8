/*
 * Both getters build a call from the explorer API, pass it with the refresh flag to the base
 * enqueueNetworkCall, and return that method's LiveData.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember

/**
 * The staff members, and those of them who are absent.
 */
class StaffMemberRepository : BaseRepository() {

    fun getStaffMembers(refresh: Boolean): MutableLiveData<Resource<List<StaffMember>>> =
        enqueueNetworkCall(explorerApi.getStaffMembers(), refresh)

    fun getAbsentStaffMembers(refresh: Boolean): MutableLiveData<Resource<List<StaffMember>>> =
        enqueueNetworkCall(explorerApi.getAbsentStaffMembers(), refresh)
}
