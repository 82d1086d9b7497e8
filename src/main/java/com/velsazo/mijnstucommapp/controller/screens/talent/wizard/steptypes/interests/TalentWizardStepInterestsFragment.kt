/*
 * Runs the wizard step where the user picks interests from a filterable list of a step's answers
 * and sees the picks in a wrapping list. On view creation it links its view model to the wizard
 * view model shared through the host activity, attaches both lists, loads the step from the
 * arguments and then subscribes to the view model's events. Removal events pass the old position
 * to the selected-answers adapter; clear events empty the search field and hide the keyboard.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import app.base.BaseFragment
import app.base.GenericDetailAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel
import com.velsazo.mijnstucommapp.models.talent.Answer
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.rocwestbrabant.R
import app.binding.BR
import app.binding.TalentWizardStepInterestsBinding
import app.util.ViewUtils

// Wizard-stap waarin de gebruiker interesses kiest.
class TalentWizardStepInterestsFragment :
    BaseFragment<TalentWizardStepInterestsBinding, TalentWizardStepInterestsViewModel>() {
    override fun getLayoutId() = R.layout.talent_wizard_step_fragment_interests

    /**
     * Holds only the selected-answers adapter, created in setupRecyclerView, which runs before the
     * observers are registered.
     */
    private var adapter: SelectedAnswersAdapter? = null

    // Geeft de vorige positie van een verwijderd antwoord door aan de adapter.
    private fun handleSelectedIndex(index: Int) {
        adapter?.onAnswerRemoved(index)
    }

    // Haalt de huidige stap op uit de fragment-argumenten.
    private fun loadStepFromArguments() {
        // A missing argument gives a null step, for which the view model's color and icon getters
        // return zero.
        val step = arguments?.getSerializable("CURRENT_STEP") as Step?
        binding.step = step
        viewModel.setCurrentStep(step)
    }

    // Wist de zoekterm en verbergt het toetsenbord.
    private fun clearSearchAndHideKeyboard() {
        binding.talentWizardStepList.setText("")
        ViewUtils.hideKeyboard(activity)
    }

    // Observeert de events van de viewModel.
    private fun observeViewModel() {
        viewModel.selectedIndexEvent.observe(viewLifecycleOwner, Observer<Int> { index -> this.handleIndexEvent(index) })
        viewModel.clearEvent.observe(viewLifecycleOwner, Observer<Any> { event -> this.handleClearEvent(event) })
    }

    private fun handleIndexEvent(index: Int?) {
        if (index != null) {
            handleSelectedIndex(index)
        }
    }

    private fun handleClearEvent(event: Any?) {
        clearSearchAndHideKeyboard()
    }

    // Zet de lijst met geselecteerde antwoorden op in een flexbox-layout.
    private fun setupRecyclerView() {
        adapter = SelectedAnswersAdapter(viewModel)
        binding.rvSelectedAnswers.setAdapter(adapter)
        binding.rvSelectedAnswers.setNestedScrollingEnabled(true)
        val layoutManager = FlexboxLayoutManager(context)
        // Row direction with wrapping makes selected answers flow along a row and break onto new
        // lines.
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        binding.rvSelectedAnswers.setLayoutManager(layoutManager)
        binding.rvSelectedAnswers.setItemAnimator(DefaultItemAnimator())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the activity's store, so all fragments of that activity share it; it is set
        // before the step because step-dependent getters dereference it.
        val activity = getActivity()
        val wizardViewModel =
            if (activity == null) null else ViewModelProvider(activity).get(
                TalentWizardViewModel::class.java
            )
        viewModel.setWizardViewModel(wizardViewModel)
        // This local adapter feeds the available-answers list and shadows the field of the same
        // name.
        val adapter = GenericDetailAdapter<Answer>(R.layout.talent_wizard_step_list_item_interest)
        // Bindt het viewmodel aan de list items (binding-variabele 58).
        adapter.setVariable(BR.viewModel, viewModel)
        binding.talentWizardStepListRecyclerView.adapter = adapter
        setupRecyclerView()
        loadStepFromArguments()
        ViewUtils.setupTouchToHideKeyboard(binding.rlTalentWizardInterestsContainer, getActivity())
        observeViewModel()
    }
}
