/*
 * Hosts the talent wizard steps and hands the back button to the view model instead of the default
 * back handling.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard

import app.base.BaseActivity
import com.velsazo.rocwestbrabant.R
import app.binding.TalentWizardBinding

// Activiteit met alle stappen van de talent wizard.
class TalentWizardActivity : BaseActivity<TalentWizardBinding, TalentWizardViewModel>() {

    override fun getLayoutId() = R.layout.talent_wizard_activity

    override fun onBackPressed() {
        viewModel.onBackPressed()
    }
}
