/*
 * Connects the talent wizard's location step to its view model. When the view is created, it hands
 * over the activity-scoped wizard view model, the step from the "CURRENT_STEP" argument and a
 * Places client, then listens for the view model's current-location event. Each event reads the
 * GPS provider's last known position and passes it to the view model as the picked point, asking
 * for fine-location permission first when it is missing. A denied or cancelled request makes the
 * view model show its permission prompt.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.binding.TalentWizardStepLocationBinding
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.rocwestbrabant.R

// Wizard-stap voor de plaats en de straal.
class TalentWizardStepLocationFragment :
    BaseFragment<TalentWizardStepLocationBinding, TalentWizardStepLocationViewModel>() {

    override fun getLayoutId() = R.layout.talent_wizard_step_fragment_location

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the activity's ViewModelProvider, so this fragment gets the same
        // TalentWizardViewModel instance as the other step fragments that fetch it this way.
        viewModel.setWizardViewModel(ViewModelProvider(requireActivity()).get(TalentWizardViewModel::class.java))
        // A missing bundle or key gives null, which is passed on as it is.
        viewModel.setStep(arguments?.getSerializable("CURRENT_STEP") as Step?)
        viewModel.setPlacesClient(Places.createClient(requireContext()))
        // Observed with the view's lifecycle owner, so events stop reaching this fragment once its
        // view is destroyed.
        viewModel.currentLocationEvent.observe(viewLifecycleOwner) { useLastKnownLocation() }
    }

    // There is no map here: the device's last known position is taken as the picked point.
    private fun useLastKnownLocation() {
        // Without the permission, the request is made and this call ends; the lookup runs again
        // from onRequestPermissionsResult once the user has answered.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            return
        }
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is read; when it has no cached fix the result is null and no point
        // is selected.
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (location != null) viewModel.onMapLocationSelected(LatLng(location.latitude, location.longitude))
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result counts: an empty array, as from a cancelled request, gives
        // null and so leads to the permission prompt, just as a denial does.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) useLastKnownLocation()
        else viewModel.showPermissionPrompt()
    }
}
