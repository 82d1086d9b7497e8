/*
 * Manages timetable subscriptions through the explorer API and keeps display settings in
 * SharedPreferencesLocalStorage. Reads return LiveData holding Resource values, either created and
 * posted here or obtained from loadInto and enqueueNetworkCall. Option changes rebuild the full
 * enabled-option list and send it as a JSON payload with addSubscription. A hash code of the
 * subscriptions can be saved with saveTimetableSubscriptionsHashcode and later compared with
 * hasSubscriptionsHashcodeChanged to detect changes.
 */
package app.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType
import com.velsazo.mijnstucommapp.models.timetable.SearchResult
import com.velsazo.mijnstucommapp.models.timetable.Subscription
import com.velsazo.mijnstucommapp.models.timetable.TimetableOption
import com.velsazo.mijnstucommapp.models.timetable.TimetableWizardItem
import androidx.lifecycle.MutableLiveData
import app.network.NetworkResponse
import app.resource.Resource
import app.resource.ResponseCallback

class TimetableSettingsRepository() : BaseRepository() {

    /**
     * Each access starts a new request and returns a new LiveData. The loading state is posted
     * first, and the result from Resource.fromResponse is posted when the response arrives.
     */
    val timetableSubscriptions: MutableLiveData<Resource<ArrayList<Subscription>>>
        get() {
            val data = MutableLiveData<Resource<ArrayList<Subscription>>>()

            data.postValue(Resource.loading())
            explorerApi.getSubscriptions().enqueue({ networkResponse -> this.postResult(data, networkResponse) })

            return data
        }

    private fun postResult(data: MutableLiveData<Resource<ArrayList<Subscription>>>, networkResponse: NetworkResponse<ArrayList<Subscription>>) {
        data.postValue(Resource.fromResponse(networkResponse))
    }

    /**
     * This returns true whenever the given value differs from the one last stored by
     * saveTimetableSubscriptionsHashcode.
     */
    fun hasSubscriptionsHashcodeChanged(timetableSubscriptionsHashcode: Int): Boolean {
        val lastSavedHashCode = SharedPreferencesLocalStorage.getInstance().timetableSubscriptionsHashcode
        return timetableSubscriptionsHashcode != lastSavedHashCode
    }

    /**
     * The events call runs through execute() with an empty time stamp and eTag, and its result is
     * not used.
     */
    fun resetSubscriptions() {
        val timeStamp = ""
        val eTag = ""

        explorerApi.getTimetableEvents(timeStamp, eTag).execute()
    }

    fun getTimetableOptions(timetableSubscriptionId: String): MutableLiveData<Resource<ArrayList<TimetableOption>>> {
        val liveData = MutableLiveData<Resource<ArrayList<TimetableOption>>>()

        val jsonPayload = JsonObject()
        jsonPayload.addProperty("timetable_id", timetableSubscriptionId)

        loadInto(explorerApi.getTimetableOptions(jsonPayload), liveData)
        return liveData
    }

    /**
     * The parent subscription's enabled options are changed locally first. The list returned by
     * the add or remove call is then sent in full. For example, if it holds options 3 and 7, the
     * payload is {"timetable_id": parentId, "timetable_options": [3, 7]}.
     */
    fun setSubscriptionOption(childSubscription: Subscription, parentSubscription: Subscription, isChecked: Boolean): MutableLiveData<Resource<Void>> {
        //update local subscriptions
        val currentTimetableOptions: List<TimetableOption>
        if (isChecked) {
            currentTimetableOptions = parentSubscription.addEnabledTimetableOption(TimetableOption(childSubscription.id, childSubscription.name))
        } else {
            currentTimetableOptions = parentSubscription.removeEnabledTimetableOption(TimetableOption(childSubscription.id, childSubscription.name))
        }

        val jsonPayload = JsonObject()
        jsonPayload.addProperty("timetable_id", parentSubscription.id)

        val jsonArray = JsonArray()
        for (option in currentTimetableOptions) {
            jsonArray.add(option.id)
        }
        jsonPayload.add("timetable_options", jsonArray)

        return enqueueNetworkCall(explorerApi.addSubscription(jsonPayload))
    }

    fun deleteSubscription(subscription: Subscription, callback: ResponseCallback<Void>) {
        explorerApi.deleteSubscription(subscription.id).enqueue({ networkResponse -> this.invokeCallback(callback, networkResponse) })
    }

    private fun invokeCallback(callback: ResponseCallback<Void>, response: NetworkResponse<Void>) {
        callback.onResponse(response)
    }

    fun setSubscriptionEnabled(childSubscription: Subscription, parentSubscription: Subscription, isEnabled: Boolean): MutableLiveData<Resource<Void>> {

        // The enabled flag is sent as the integer 1 or 0.
        return enqueueNetworkCall(explorerApi.updateChildSubscription(parentSubscription.id, childSubscription.id, if (isEnabled) 1 else 0))
    }

    fun getTimetableWizardItems(selectedWizardOption: String): MutableLiveData<Resource<ArrayList<TimetableWizardItem>>> {
        val data = MutableLiveData<Resource<ArrayList<TimetableWizardItem>>>()

        val payload = JsonObject()
        payload.addProperty("query", selectedWizardOption)

        loadInto(explorerApi.getTimetableWizardSteps(payload), data)
        return data
    }

    /**
     * When selectedOptions is null, the timetable_options key is left out entirely. An empty list
     * sends an empty array instead.
     */
    fun updateTimetableOptions(searchResult: SearchResult, selectedOptions: List<TimetableOption>?): MutableLiveData<Resource<Void>> {
        val data = MutableLiveData<Resource<Void>>()
        val payload = JsonObject()
        payload.addProperty("timetable_id", searchResult.id)
        if (selectedOptions != null) {
            val jsonArray = JsonArray()
            for (option in selectedOptions) {
                jsonArray.add(option.id)
            }
            payload.add("timetable_options", jsonArray)
        }
        loadInto(explorerApi.addSubscription(payload), data)
        return data
    }

    fun searchTimetables(type: String, searchQuery: String, searchLimit: Int): MutableLiveData<Resource<ArrayList<SearchResult>>> {
        return enqueueNetworkCall(explorerApi.searchTimetable(type, searchQuery, searchLimit))
    }

    /**
     * This property and the setters below only read or write SharedPreferencesLocalStorage and
     * make no network calls.
     */
    val calendarDisplayType: CalendarDisplayType?
        get() = SharedPreferencesLocalStorage.getInstance().calendarDisplayType

    fun setCalendarDisplayType(type: CalendarDisplayType?) {
        SharedPreferencesLocalStorage.getInstance().setCalendarDisplayType(type)
    }

    fun shouldShowFreeDays(): Boolean {
        return SharedPreferencesLocalStorage.getInstance().shouldScheduleShowFreeDays()
    }

    fun setShowFreeDays(shouldShow: Boolean) {
        SharedPreferencesLocalStorage.getInstance().setTimetableShouldShowScheduleFreeDays(shouldShow)
    }

    fun saveTimetableSubscriptionsHashcode(hashCode: Int) {
        SharedPreferencesLocalStorage.getInstance().setTimetableSubscriptionsHashcode(hashCode)
    }
}
