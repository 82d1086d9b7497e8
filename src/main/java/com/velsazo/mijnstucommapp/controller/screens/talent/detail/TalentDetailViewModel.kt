/*
 * Holds the vacancy match for the detail screen and derives display values from it: a round
 * initials logo, location and website rows, and contact-type flags. The match is set directly by
 * setMatch or collected from the repository by loadVacancy. Contact actions first check whether
 * the user is the demo account. Guests get a modal dialog that offers to email. Other users either
 * report a WEB contact and open the URL, or navigate to the contact form with the match. The tab
 * position is kept here as well, fed by TabPositionListener callbacks.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.detail

import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.repository.TalentRepository
import com.velsazo.mijnstucommapp.models.talent.AppointmentPreference
import com.velsazo.mijnstucommapp.models.talent.Contact
import com.velsazo.mijnstucommapp.models.talent.ContactTypes
import com.velsazo.mijnstucommapp.models.talent.IDName
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.mijnstucommapp.models.talent.VacancyContact
import com.velsazo.rocwestbrabant.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.CommonIntentsUtils
import app.util.ResourcesUtil
import app.util.DemoCredentialsUtils
import app.util.FontUtils.getRegularTypeface
import app.dialog.ModalDialogBuilder
import com.amulyakhare.textdrawable.TextDrawable
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import app.base.BaseViewModel
import app.base.DetailItem
import app.base.TabPositionListener
import java.util.Locale

class TalentDetailViewModel(private val talentRepository: TalentRepository = TalentRepository()) : BaseViewModel(),
    TabPositionListener {

    /**
     * Starts at 0 and changes only through onTabPositionChanged.
     */
    private val tabPosition = MutableLiveData(0)

    /**
     * Written by setMatch and loadVacancy, and exposed to the outside only through the read-only
     * match.
     */
    private val matchSource = MutableLiveData<Match>()
    private val match: LiveData<Match> = matchSource


    fun getCompanyLogo(): LiveData<Drawable> {
        // Each call makes a new mapped LiveData, which redraws the logo whenever the match
        // changes.
        return Transformations.map(match) { createCompanyLogo(it) }
    }

    fun getLocationInfo(match: Match?): DetailItem {
        // The "-" placeholder is used when the match, its company or its location is null; a
        // present location still shows "-" if the company is null.
        return if (match == null || match.company == null || match.location == null) {
            DetailItem(R.string.talent_detail_company_location, "-", R.drawable.ic_location_pin)
        } else {
            DetailItem(
                R.string.talent_detail_company_location,
                match.location,
                R.drawable.ic_location_pin
            )
        }
    }

    fun getTabPosition() = tabPosition

    fun getMatch() = match

    fun getWebsiteInfo(match: Match?): DetailItem {
        return if (match?.company?.website != null) {
            DetailItem(
                R.string.talent_detail_company_website,
                match.company.website,
                R.drawable.ic_lessons
            )
        } else {
            DetailItem(R.string.talent_detail_company_website, "-", R.drawable.ic_lessons)
        }
    }

    /**
     * Runs in viewModelScope, so collection stops when the view model is cleared. Success replaces
     * the match; an error with a non-null error sets a generic message; any other emission is
     * ignored.
     */
    fun loadVacancy(id: String): Job = viewModelScope.launch {
        val match = talentRepository.getMatch(id)

        match.collect { resource ->
            if (resource.isSuccess) {
                matchSource.value = resource.data
            } else if (resource.isError && resource.error != null) {
                errorMessage.value = R.string.error_occurred
            }
        }
    }

    fun sendContactRequest(url: String?) {
        // Guests get the dialog only: no contact is reported and no URL is opened.
        if (isGuest()) {
            showDemoAppDialog()
        } else {
            // report a WEB contact for this vacancy
            val contactType = Contact(IDName(ContactTypes.WEB.value, ContactTypes.WEB.name), null)
            val preference =
                AppointmentPreference.getTalentIDNameById(AppointmentPreference.NO_PREFERENCE.value)
            val vacancyContact = VacancyContact(contactType, preference)

            // The contact is reported only when a loaded match has an id, but the URL below opens
            // either way.
            matchSource.value?.id?.toInt()?.also { vacancyID ->
                talentRepository.observeVacancyContact(
                    talentRepository.getTalentHash(),
                    vacancyID,
                    vacancyContact
                )
            }

            openUrl(url)
        }
    }

    fun openUrl(url: String?) {
        CommonIntentsUtils.openWebsiteInCustomTab(url)
    }

    fun setMatch(match: Match) {
        matchSource.value = match
    }

    fun getHasDirectContact(): LiveData<Boolean> {
        return Transformations.map(match) { hasDirectContact(it) }
    }

    fun getHasContactType(type: Int): LiveData<Boolean> {
        return Transformations.map(match) { hasContactType(type, it) }
    }

    override fun onTabPositionChanged(position: Int) {
        tabPosition.value = position
    }

    fun openContactMe() {
        if (isGuest()) {
            showDemoAppDialog()
        } else {
            // Does nothing while no match is loaded; otherwise the whole match is passed under
            // "TALENT_MATCH".
            matchSource.value?.also {
                navigate(R.id.action_TalentDetail_to_TalentContactMe, false, "TALENT_MATCH", it)
            }
        }
    }

    // Gasten zijn ingelogd met het demo-account.
    private fun isGuest() =
        SharedPreferencesLocalStorage.getInstance().username == DemoCredentialsUtils.getDemoCredentials().username

    private fun showDemoAppDialog() {
        val dialogBuilder = ModalDialogBuilder().apply {
            setTitle(R.string.talent_detail_demo_app_dialog_title)
            setDescription(R.string.talent_detail_demo_app_dialog_description)
            setPositiveButton(R.string.talent_detail_demo_app_dialog_positive_button)
            // The positive button opens an email to the general contact address.
            setPositiveAction(::openContactEmail)
            setNegativeButton(R.string.dialog_cancel)
        }
        navigate(
            R.id.action_TalentDetail_to_ModalDialog,
            false,
            "modal_dialog",
            dialogBuilder
        )
    }

    companion object {

        private fun createCompanyLogo(match: Match?): Drawable {
            // For example, "acme" becomes "AC"; a null name or a name shorter than two characters
            // gives an empty label.
            val firstTwo = match?.company?.name?.let {
                if (it.length >= 2) {
                    it.substring(0, 2).uppercase(Locale.ROOT)
                } else {
                    ""
                }
            } ?: ""

            return TextDrawable.builder()
                .beginConfig()
                .bold()
                .fontSize(ResourcesUtil.resources.getDimensionPixelSize(R.dimen.text_drawable_text_size))
                .useFont(getRegularTypeface())
                .endConfig()
                .buildRound(firstTwo, ResourcesUtil.getColor(R.color.default_blue))
        }

        private fun hasDirectContact(match: Match?): Boolean {
            // True if any listed contact type is PHONE, EMAIL or WHATS_APP; a null match or null
            // list gives false.
            val hasDirectContact = match?.contactTypes
                ?.firstOrNull { (id, _) ->
                    id == ContactTypes.PHONE.value ||
                            id == ContactTypes.EMAIL.value ||
                            id == ContactTypes.WHATS_APP.value
                }

            return hasDirectContact != null
        }

        private fun hasContactType(contactType: Int, match: Match?): Boolean {
            val present = match?.contactTypes
                ?.firstOrNull { (id, _) -> id == contactType }

            // The contact type WEB has been provided by back end, but no URL for it
            if (contactType == ContactTypes.WEB.value) {
                // For example, WEB listed with an empty applyUrl gives false.
                return present != null && !match?.applyUrl.isNullOrEmpty()
            }

            return present != null
        }

        private fun openContactEmail() {
            val contactEmailAddress =
                ResourcesUtil.getString(R.string.general_email_address)

            CommonIntentsUtils.sendEmail(contactEmailAddress)
        }
    }
}
