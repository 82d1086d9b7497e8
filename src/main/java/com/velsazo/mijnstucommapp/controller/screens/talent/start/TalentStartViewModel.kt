package com.velsazo.mijnstucommapp.controller.screens.talent.start

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import com.velsazo.rocwestbrabant.R
import app.repository.TalentRepository

// Beheert het navigeren naar de wizard of het TALENT-scherm, afhankelijk van
// of het TALENT-profiel al verzonden is.
class TalentStartViewModel : BaseViewModel() {
    private val profileStore = TalentRepository()

    // Waar zolang de wizard is aangevraagd en dit scherm nog niet opnieuw getoond is.
    val wizardNavigationRequested = MutableLiveData(false)
    private val isWizardActive: Boolean
        get() = wizardNavigationRequested.value == true


    // Waar als we online zijn en het TALENT-profiel nog niet is verzonden.

    private fun isOnlineWithoutSentProfile(internetAvailable: Boolean?): Boolean {
        return internetAvailable == true && !profileStore.isTalentProfileSentToApi
    }


    // Kiest de melding op basis van de verbinding: offline "geen internet", anders "fout".

    private fun internetErrorMessageId(internetAvailable: Boolean?): Int {
        val showMessage = internetAvailable != true
        return if (showMessage) {
            R.string.no_internet_available
        } else {
            R.string.error_occurred
        }
    }

    // Opent het TALENT-scherm als de wizard actief is en bekend is hoe het scherm geopend werd,
    // anders de wizard.
    fun openTalentFlow() {
        // The bottom-bar flag must be known to open the TALENT screen; otherwise the wizard is
        // opened instead.
        if (isWizardActive && fragmentOpenedViaBottomBar.value != null) {
            val keepInBottomBar = fragmentOpenedViaBottomBar.value
            navigate(R.id.Talent, keepInBottomBar!!)
        } else {
            wizardNavigationRequested.value = true
            navigate(R.id.action_TalentStart_to_TalentWizard)
        }
    }

    // Als het TALENT-profiel al is verzonden en de wizard niet actief is,
    // gaat het direct naar het TALENT-scherm binnen de navigatiestructuur.
    fun navigateIfProfileSubmitted() {
        // Cleared on every check, so a wizard request from an earlier openTalentFlow does not
        // linger.
        wizardNavigationRequested.value = false
        val isProfileSubmitted = profileStore.isTalentProfileSentToApi
        if (!isProfileSubmitted || isWizardActive) return
        // An unknown bottom-bar state counts as false, which first takes this screen off the back
        // stack, so back from the TALENT screen leads to More.
        val keepInBottomBar =
            if (fragmentOpenedViaBottomBar.value != null) fragmentOpenedViaBottomBar.value else false
        if (!keepInBottomBar!!) navigateBackEvent.call()
        navigate(R.id.Talent, keepInBottomBar)
    }

    // Geeft alleen true als we online zijn EN
    // het TALENT-profiel nog niet is verzonden.
    val canStart: LiveData<Boolean>
        get() = Transformations.map(connectivity) { internetAvailable -> isOnlineWithoutSentProfile(internetAvailable) }

    // Bevat tekst voor het inhoudsscherm gebaseerd op de
    // huidige status van de internetverbinding.
    val errorMessageId: LiveData<Int>
        get() = Transformations.map(connectivity) { internetAvailable -> internetErrorMessageId(internetAvailable) }
}
