package com.velsazo.mijnstucommapp.controller.screens.check_in

import androidx.lifecycle.LiveData
import app.base.BaseViewModel
import app.repository.SpaceRegistrationRepository
import app.resource.Resource
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration
import com.velsazo.rocwestbrabant.R

/**
 * The check-in tab: the spaces the student is checked in at, and the way to the scanner.
 */
class CheckInViewModel : BaseViewModel() {
    private val repository = SpaceRegistrationRepository()

    /** Asks the server each time, as a scan may have changed the registrations. */
    fun loadRegistrations(): LiveData<Resource<List<SpaceRegistration>>> = repository.getSpaceRegistrations(true)

    fun openScanner() {
        navigate(R.id.QRCodeScanner)
    }
}
