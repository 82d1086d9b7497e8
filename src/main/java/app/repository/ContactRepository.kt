/*
 * Fetches the contact list by handing the explorer contacts call, together with the caller's
 * forced flag, to BaseRepository's enqueueNetworkCall.
 */
package app.repository

import com.velsazo.mijnstucommapp.models.contacts.Contact
import androidx.lifecycle.MutableLiveData
import app.resource.Resource

/**
 * [ContactRepository] is used to obtain contact details.
 */
class ContactRepository : BaseRepository() {

    fun getContacts(forced: Boolean): MutableLiveData<Resource<List<Contact>>> {
        return enqueueNetworkCall(explorerApi.getContacts(), forced)
    }
}
