package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.active_campaign_account.ActiveCampaignAccount

class RegistrationRepository : BaseRepository() {

    /**
     * Sends a demo registration as a contact to the contact-sync service; missing fields go as "".
     */
    fun register(account: ActiveCampaignAccount): MutableLiveData<Resource<Void>> {
        val liveData = MutableLiveData<Resource<Void>>()
        loadInto(remoteApi.syncContact(account.firstName ?: "", account.educationalInstitution ?: "", account.phone ?: "",
                account.tags ?: "", account.emailAddress ?: "", account.lastName ?: "", account.jobTitle ?: "", account.optIn), liveData)
        return liveData
    }
}
