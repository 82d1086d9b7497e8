/*
 * Binds the talent wizard's single-choice step to its view model. Once the view exists, the
 * fragment gives the view model the activity-scoped wizard view model and then the step from the
 * "CURRENT_STEP" argument.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.single_choice

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.binding.TalentWizardStepSingleChoiceBinding
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.rocwestbrabant.R

// Wizard-stap met één antwoord.
class TalentWizardStepSingleChoiceFragment :
    BaseFragment<TalentWizardStepSingleChoiceBinding, TalentWizardStepSingleChoiceViewModel>() {

    override fun getLayoutId() = R.layout.talent_wizard_step_fragment_single_choice

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All steps share the activity's wizard view model; the step getters read it.
        viewModel.setWizardViewModel(ViewModelProvider(requireActivity()).get(TalentWizardViewModel::class.java))
        // The cast accepts null, so a fragment created without arguments hands the view model a
        // null step.
        viewModel.setCurrentStep(arguments?.getSerializable("CURRENT_STEP") as Step?)
    }
}
