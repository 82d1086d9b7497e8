/*
 * Builds exam registration requests on explorerApi and passes them, with a new MutableLiveData per
 * call, to refreshInto or loadInto from BaseRepository. The registration type selects a filter
 * value: ALL and REGISTERED both send "my_reg", and NOT_REGISTERED sends
 * "within_registration_period", so ALL and REGISTERED request the same data. Registering and
 * unregistering send the exam's id wrapped in a one-element JSON array.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.NetworkCall
import app.resource.Resource
import app.network.NetworkResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.examregistration.ExamRegistration
import com.velsazo.mijnstucommapp.models.examregistration.ExamRegistrationGroup

class ExamRegistrationViewModel : BaseRepository() {

    enum class ExamRegistrationType { ALL, REGISTERED, NOT_REGISTERED }

    /**
     * Example: getRegistrationsFor(ALL) and getRegistrationsFor(REGISTERED) both build
     * getExamRegistrations("my_reg"), so they differ only in the enum value the caller passed.
     */
    private fun getRegistrationsFor(type: ExamRegistrationType): NetworkCall<List<ExamRegistration>> {
        return when (type) {
            ExamRegistrationType.ALL, ExamRegistrationType.REGISTERED -> explorerApi.getExamRegistrations("my_reg")
            ExamRegistrationType.NOT_REGISTERED -> explorerApi.getExamRegistrations("within_registration_period")
        }
    }

    private fun getRegistrationGroupsFor(type: ExamRegistrationType): NetworkCall<List<ExamRegistrationGroup>> {
        return when (type) {
            ExamRegistrationType.ALL, ExamRegistrationType.REGISTERED -> explorerApi.getExamRegistrationGroups("my_reg")
            ExamRegistrationType.NOT_REGISTERED -> explorerApi.getExamRegistrationGroups("within_registration_period")
        }
    }

    /**
     * Produces a body of the form [{"id": id}]. Gson's addProperty stores a null id as JSON null,
     * so a registration without an id still yields a one-element array.
     */
    private fun createIdBody(id: String?): JsonArray {
        val innerJson = JsonObject()
        innerJson.addProperty("id", id)
        val outerJson = JsonArray()
        outerJson.add(innerJson)
        return outerJson
    }

    /**
     * Warms up only the "my_reg" list and not the "within_registration_period" one, and
     * ignoreResult drops the response.
     */
    fun prefetchRegistrations() {
        val networkCall = getRegistrationsFor(ExamRegistrationType.ALL)
        networkCall.enqueue { ignoreResult(it) }
    }

    fun getExamRegistrations(examRegistrationType: ExamRegistrationType, isManualRefresh: Boolean):
            MutableLiveData<Resource<List<ExamRegistration>>> {

        val response = MutableLiveData<Resource<List<ExamRegistration>>>()
        refreshInto(getRegistrationsFor(examRegistrationType), response, isManualRefresh)
        return response
    }

    fun getExamRegistrationGroups(examRegistrationType: ExamRegistrationType, isManualRefresh: Boolean):
            MutableLiveData<Resource<List<ExamRegistrationGroup>>> {

        val response = MutableLiveData<Resource<List<ExamRegistrationGroup>>>()
        refreshInto(getRegistrationGroupsFor(examRegistrationType), response, isManualRefresh)
        return response
    }

    /**
     * Goes through loadInto, which takes no manual-refresh flag, unlike the list getters above,
     * which use refreshInto.
     */
    fun registerForExam(examRegistration: ExamRegistration): MutableLiveData<Resource<Void>> {
        val response = MutableLiveData<Resource<Void>>()
        loadInto(explorerApi.registerExamRegistration(createIdBody(examRegistration.id)), response)
        return response
    }

    fun unregisterFromExam(examRegistration: ExamRegistration): MutableLiveData<Resource<Void>> {
        val response = MutableLiveData<Resource<Void>>()
        loadInto(explorerApi.deleteExamRegistration(createIdBody(examRegistration.id)), response)
        return response
    }

    private fun ignoreResult(networkResponse: NetworkResponse<*>) {
        // Do nothing, just make sure we eat the result
    }
}
