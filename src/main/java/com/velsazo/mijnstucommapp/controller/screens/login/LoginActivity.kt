/*
 * Runs the login screen: it slides the form cards in once they are measured, lifts the active card
 * above the keyboard when an LDAP or external-user field gains focus, validates demo form fields
 * when they lose focus, and runs a single-account MSAL interactive sign-in. View model LiveData
 * drives most of it: resetEvent and userType changes scale and shift the root layout to fit the
 * card for the current user type and login type, loginFailedEvent clears focus, and the MSAL
 * events start sign-in or sign-out. cardRaised is shared between the focus handlers so that focus
 * moving between fields does not drop and re-raise the card.
 */
package com.velsazo.mijnstucommapp.controller.screens.login

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.google.android.material.textfield.TextInputEditText
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.velsazo.mijnstucommapp.models.fields.Fields
import com.velsazo.mijnstucommapp.models.fields.ValidField
import com.velsazo.rocwestbrabant.R
import app.base.BaseActivity
import app.binding.ActivityLoginBinding
import app.util.ViewUtils.dpToPx
import app.util.finishActivityOrMoveToBack
import app.util.ViewUtils.getNavigationBarHeight
import app.util.ViewUtils.getStatusBarHeight
import app.util.ViewUtils.hideKeyboard
import app.util.ViewUtils.setupTouchToHideKeyboard
import app.util.ViewUtils.toggleKeyboard
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class LoginActivity : BaseActivity<ActivityLoginBinding, LoginViewModel>(), View.OnFocusChangeListener {

    /**
     * Stored when MSAL finishes creating the client, so signOutAzure can reach it later; while
     * null, sign-out does nothing.
     */
    private var iSingleAccountPublicClientApplication: ISingleAccountPublicClientApplication? = null
    /**
     * Written by CardLayoutListener and shared by all its instances; zero means no card has been
     * measured yet, and only then is a card pushed below its resting spot before sliding in.
     */
    private var measuredCardHeight = 0
    /**
     * True while a card is lifted; once set, onFocusChange ignores focus events and only
     * clearAllFocus lowers the card.
     */
    private var cardRaised = false

    override fun getLayoutId(): Int =
        R.layout.login_activity

    companion object {
        /**
         * 20dp converted to pixels once, when the companion is first used; added to the card
         * height in every card offset calculation.
         */
        private val CARD_MARGIN = dpToPx(20)

        /** Shows the view, or hides it while keeping its space in the layout. */
        @JvmStatic
        fun setVisibleOrInvisible(view: View, isVisible: Boolean) {
            view.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.trackScreen(localClassName, "Login")
        // Registered in onCreate so the listeners are in place before the first layout pass
        // measures the cards.
        registerLayoutListeners()
        setupTouchToHideKeyboard(binding.activityLoginContainer, this)
        setupTouchToHideKeyboard(binding.loginCardView.root, this)
        setupFocusListeners()
        observeViewModel()
        setupFieldValidators()
        viewModel.resetLoginType()
    }

    override fun onStart() {
        super.onStart()
        // Tints are read from the view model on every start rather than once in onCreate.
        applyProgressTint()
    }

    /** Makes the navigation bar transparent and lets the layout extend behind it. */
    override fun applyNavigationBarColor() {
        window.navigationBarColor = Color.TRANSPARENT
        // With FLAG_LAYOUT_NO_LIMITS the window extends behind the system bars, which is why the
        // card offsets subtract the status bar and navigation bar heights themselves.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    public override fun onBackPressed() {
        finishActivityOrMoveToBack()
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Moving focus from username to password fires a loss and then a gain; because the card is
        // already raised, neither event moves it.
        if (!cardRaised) {
            setFormRaised(hasFocus)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        viewModel.refreshSurfconextSession()
    }

    private fun clearAllFocus() {
        // LDAP fields
        binding.loginCardView.usernameEdit.clearFocus()
        binding.loginCardView.passwordEdit.clearFocus()

        // External user fields
        binding.loginParent.externalUsernameEdit.clearFocus()
        binding.loginParent.externalPasswordEdit.clearFocus()

        // Demo fields
        binding.loginDemo.firstNameEdit.clearFocus()
        binding.loginDemo.lastNameEdit.clearFocus()
        binding.loginDemo.organizationEdit.clearFocus()
        binding.loginDemo.emailEdit.clearFocus()
        binding.loginDemo.jobTitleEdit.clearFocus()
        binding.loginDemo.phoneEdit.clearFocus()

        // The clearFocus calls above cannot lower the card through onFocusChange while cardRaised
        // is true, so it is lowered explicitly here.
        if (cardRaised) {
            setFormRaised(false)
        }
    }

    /**
     * A null id gives null, which removes any error shown on the layout.
     */
    private fun getErrorText(errorId: Int?): String? = errorId?.let { getString(it) }

    private fun setFormRaised(isRaised: Boolean) {
        // The animation starts before cardRaised is updated. Raising toggles the keyboard, and
        // lowering hides it.
        animateCard(isRaised)
        if (!isRaised) {
            hideKeyboard(this)
        } else {
            toggleKeyboard(this)
        }
        cardRaised = isRaised
    }

    private fun animateCard(raiseCard: Boolean) {
        val userType = viewModel.userType.value
        val loginType = viewModel.loginType.value

        // External users take precedence over the login type. SSO login types have no raise
        // animation and leave the method early.
        val cardView = when {
            userType == UserType.EXTERNAL_USER -> binding.loginParent.loginCardExternal
            loginType == LoginType.LDAP -> binding.loginCardView.loginCardInput
            loginType == LoginType.DEMO -> binding.loginDemo.llActivityFormCardview
            else -> return // No relevant form type to animate
        }

        // Distance from the card's resting place to just under the status bar plus 15dp; negative
        // moves it up. Example: decor 2000, nav bar 100, card 600, margin 60, status bar 80, 15dp
        // = 45 gives 2000 - 100 - 660 - 125 = 1115, so translationY is -1115.
        val translationY = if (raiseCard) {
            -(window.decorView.measuredHeight - getNavigationBarHeight() -
                    (cardView.measuredHeight + CARD_MARGIN) -
                    (getStatusBarHeight() + dpToPx(15)))
        } else {
            0
        }

        // 325 ms, the same duration as the other card and root animations.
        cardView.animate()
                .translationY(translationY.toFloat())
                .setDuration(325)
                .start()
    }

    private fun onUserTypeChanged() {
        clearAllFocus()
        // Without a login type, showLoginAnimations would only log an error, so it is skipped.
        if (viewModel.loginType.value != null) {
            showLoginAnimations()
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    private fun reportAppCreationFailure(exception: MsalException) {
        // Builds a single log line: the MSAL error, followed by the Base64 of a "SHA" digest of
        // each signing certificate. Base64.DEFAULT ends each hash with a newline.
        val logException = StringBuilder(
                "${tag}_setupSingleAccountApp() something went wrong when creating the SingleAccountPublicClientApplication. exception: $exception"
        )
        try {
            // Appends the hashes of this app's signing certificates to the log message
            @Suppress("DEPRECATION")
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.apkContentsSigners)
            } else {
                val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                packageInfo.signatures
            }
            if (!signatures.isNullOrEmpty()) {
                signatures.forEach {
                    val messageDigest = MessageDigest.getInstance("SHA")
                    messageDigest.update(it.toByteArray())
                    logException.append(" KeyHash:" + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT))
                }
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            val logMessage = "${tag}_onError() - something went wrong: ${exception.message}"
            viewModel.logger.logError(logMessage, Exception(exception))
        } catch (exception: NoSuchAlgorithmException) {
            val logMessage = "${tag}_onError() - something went wrong: ${exception.message}"
            viewModel.logger.logError(logMessage, Exception(exception))
        }
        viewModel.logger.logError(logException.toString(), Throwable(exception))
    }

    private fun setupFieldValidators() {
        // Demo fields get validation listeners in place of the activity's own focus handler, so
        // focus changes there never call setFormRaised.
        binding.loginDemo.emailEdit.setOnFocusChangeListener { v, hasFocus -> validateEmailField(v, hasFocus) }
        binding.loginDemo.firstNameEdit.setOnFocusChangeListener { v, hasFocus -> validateFirstNameField(v, hasFocus) }
        binding.loginDemo.lastNameEdit.setOnFocusChangeListener { v, hasFocus -> validateLastNameField(v, hasFocus) }
        binding.loginDemo.organizationEdit.setOnFocusChangeListener { v, hasFocus -> validateOrganizationField(v, hasFocus) }
        binding.loginDemo.jobTitleEdit.setOnFocusChangeListener { v, hasFocus -> validateJobTitleField(v, hasFocus) }
        binding.loginDemo.phoneEdit.setOnFocusChangeListener { v, hasFocus -> validatePhoneField(v, hasFocus) }
    }

    /**
     * Each validator runs only on focus loss. It builds a ValidField from the current text, shows
     * the error text for the id returned by validate, and passes the field to the view model
     * whether it is valid or not.
     */
    private fun validateEmailField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            // Email and phone pass a second message id. The name, organization and job title
            // fields pass null there.
            val field = ValidField(editText.editableText, R.string.activity_form_email_address_error, R.string.activity_form_email_address_invalid, Fields.EMAIL)
            binding.loginDemo.emailLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun validateFirstNameField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            val field = ValidField(editText.editableText, R.string.activity_form_first_name_error, null, Fields.FIRST_NAME)
            binding.loginDemo.firstNameLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun validateLastNameField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            val field = ValidField(editText.editableText, R.string.activity_form_last_name_error, null, Fields.LAST_NAME)
            binding.loginDemo.lastNameLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun validateOrganizationField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            val field = ValidField(editText.editableText, R.string.activity_form_education_organization_error, null, Fields.ORGANIZATION)
            binding.loginDemo.organizationLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun validateJobTitleField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            val field = ValidField(editText.editableText, R.string.activity_form_job_title_error, null, Fields.JOB_TITLE)
            binding.loginDemo.jobTitleLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun validatePhoneField(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val editText = v as TextInputEditText
            val field = ValidField(editText.editableText, R.string.activity_form_phone_error, R.string.activity_form_phone_invalid, Fields.PHONE_NUMBER)
            binding.loginDemo.phoneLayout.error = getErrorText(field.validate())
            viewModel.onFieldChanged(field)
        }
    }

    private fun applyProgressTint() {
        // The SSO spinner uses the progress color; the LDAP and external-user spinners use the
        // login button color.
        binding.loginSso.progressBar.indeterminateTintList = ColorStateList.valueOf(viewModel.getProgressColor())
        binding.loginCardView.progressBar.indeterminateTintList = ColorStateList.valueOf(viewModel.getLoginButtonColor())
        binding.loginParent.progressBar.indeterminateTintList = ColorStateList.valueOf(viewModel.getLoginButtonColor())
    }

    private fun setupFocusListeners() {
        // Only the LDAP and external-user fields route focus to onFocusChange, and therefore to
        // card raising.
        binding.loginCardView.passwordEdit.onFocusChangeListener = this
        binding.loginCardView.usernameEdit.onFocusChangeListener = this
        binding.loginParent.externalPasswordEdit.onFocusChangeListener = this
        binding.loginParent.externalUsernameEdit.onFocusChangeListener = this
    }

    private fun observeViewModel() {
        viewModel.resetEvent.observe(this) { showLoginAnimations() }
        // A failed login clears focus, which also lowers any raised card and hides the keyboard.
        viewModel.loginFailedEvent.observe(this) { clearAllFocus() }
        viewModel.userType.observe(this) { onUserTypeChanged() }
        viewModel.msalLoginEvent.observe(this) { startAzureSignIn() }
        viewModel.msalFailedEvent.observe(this) { signOutAzure() }
    }

    private fun showLoginAnimations() {
        // A missing login type is logged with a fresh NullPointerException as the throwable, and
        // nothing is animated.
        if (viewModel.loginType.value == null) {
            val logMessage = "${tag}_showLoginAnimations() - viewModel.getLoginType or viewModel.getLoginType.getValue == null, viewModel.getLoginType: ${viewModel.loginType}"
            viewModel.logger.logError(logMessage, NullPointerException())
            return
        }

        // Determine which card view to animate based on user type and login type
        val cardView = if (viewModel.userType.value == UserType.EXTERNAL_USER) {
            binding.loginParent.loginCardExternal
        } else {
            when (viewModel.loginType.value) {
                LoginType.SURFCONEXT, LoginType.OAUTH, LoginType.MSAL -> {
                    binding.loginSso.rlLoginSso
                }
                LoginType.DEMO -> binding.loginDemo.llActivityFormCardview
                else -> binding.loginCardView.loginCardInput // Default to LDAP card view
            }
        }
        animateCardOnLayout(cardView)
    }

    private fun animateCardOnLayout(cardView: View) {
        // The listener stays attached, so every later layout change of this card reruns the root
        // adjustment, and each call here adds one more listener.
        cardView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            adjustScrollOnLayout(view)
        }
    }

    /**
     * Moves and scales the root layout according to the measured height of the card
     */
    private fun adjustScrollOnLayout(view: View) {
        val cardSize = view.measuredHeight.toFloat()
        val displayMeasuredHeight = window.decorView.measuredHeight.toFloat()
        // This reduces to (card + margin - status bar) / 2, so the screen height cancels out.
        // Example: card 600, margin 60, status bar 80 gives (600 + 60 - 80) / 2 = 290, so the root
        // moves up 290px while it is scaled to 0.9.
        val yTranslation = displayMeasuredHeight / 2 - ((displayMeasuredHeight - cardSize - CARD_MARGIN - getStatusBarHeight()) / 2 + getStatusBarHeight())
        binding.loginRoot.animate()
                .translationY(-yTranslation)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(325)
                .start()
    }

    private fun startAzureSignIn() {
        try {
            // Client creation is asynchronous. The token request is built and sent only in
            // onCreated, and each sign-in replaces any client stored earlier.
            PublicClientApplication.createSingleAccountPublicClientApplication(
                    this,
                    viewModel.getAuthConfigResId(),
                    object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                        override fun onCreated(application: ISingleAccountPublicClientApplication) {
                            iSingleAccountPublicClientApplication = application
                            iSingleAccountPublicClientApplication?.acquireToken(buildTokenParameters())
                        }

                        override fun onError(exception: MsalException) {
                            // Loading is switched off on a failure, so the user is not left on a
                            // spinner; success is handled by the view model's auth callback.
                            viewModel.isLoading.value = false
                            reportAppCreationFailure(exception)
                        }
                    })
        } catch (exception: IllegalArgumentException) {
            // Loading is reset here as in onError, so the sign-in can be tried again.
            viewModel.isLoading.value = false
            val logMessage = "${tag}_startAzureSignIn() - something went wrong: ${exception.message}"
            viewModel.logger.logError(logMessage, Exception(exception))
        }
    }

    private fun buildTokenParameters(): AcquireTokenParameters {
        // The authority, scopes, extra scopes and result callback all come from the view model;
        // the interactive flow is started from this activity.
        return AcquireTokenParameters.Builder()
                .startAuthorizationFromActivity(this)
                .fromAuthority(viewModel.getLoginEndpoint())
                .withScopes(viewModel.getLoginScopes())
                .withCallback(viewModel.createAuthCallback())
                .withOtherScopesToAuthorize(viewModel.getExtraScopes())
                .build()
    }

    private fun signOutAzure() {
        // Uses the client from the last successful creation; does nothing if no client was ever
        // created.
        iSingleAccountPublicClientApplication?.signOut(viewModel.getSignOutCallback())
    }

    private fun registerLayoutListeners() {
        // Only these three cards get slide-in listeners; the external-user card does not.
        addGlobalLayoutListener(binding.loginCardView.loginCardInput)
        addGlobalLayoutListener(binding.loginSso.rlLoginSso)
        addGlobalLayoutListener(binding.loginDemo.llActivityFormCardview)
    }

    private fun addGlobalLayoutListener(view: View) {
        val animateCardView = CardLayoutListener(view, this)
        view.viewTreeObserver.addOnGlobalLayoutListener(animateCardView)
    }

    /**
     * Waits for a layout pass that gives the card a nonzero height, then animates it to its
     * resting place. It removes itself at that point, so it runs once per card. The first card
     * measured is first moved below its resting spot by its height plus the margin; later cards
     * animate from their current translation.
     */
    internal class CardLayoutListener(private val view: View, private val activity: LoginActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val height = view.measuredHeight
            if (height > 0) {
                if (activity.measuredCardHeight == 0) {
                    view.translationY = (CARD_MARGIN + height).toFloat()
                }
                activity.measuredCardHeight = height
                view.animate()
                        .translationY(0f)
                        .setDuration(325)
                        .start()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

}
