package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.preferences

import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.binding.TalentWizardStepPreferencesBinding
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel
import com.velsazo.rocwestbrabant.R

// Laatste wizard-stap: het profiel versturen.
class TalentWizardStepPreferencesFragment :
    BaseFragment<TalentWizardStepPreferencesBinding, TalentWizardViewModel>() {

    override fun getLayoutId() = R.layout.talent_wizard_step_fragment_preferences

    // The wizard's own view model holds the answers and sends them.
    override fun createViewModelFactory() = ViewModelProvider(requireActivity())
}
