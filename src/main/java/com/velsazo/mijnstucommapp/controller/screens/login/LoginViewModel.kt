/*
 * Runs the login screen: it fetches remote config, checks the device's SDK level against that
 * config, and starts the login flows. Each config result becomes a StartupStatus in configStatus,
 * whose observer shows or dismisses a single fullscreen overlay. Every login path adds a
 * repository LiveData as a source of loginErrorEvent. Login results meet in handleLoginResult,
 * which saves the login and then fetches user info and the backend version. A user-info success
 * navigates onward, and any LoginDialogType set on loginErrorEvent opens a modal dialog.
 * Registration fields fill accountDetails and registrationValid, and a demo login first registers,
 * then signs in with the demo credentials.
 */
package com.velsazo.mijnstucommapp.controller.screens.login

import android.os.Build
import android.os.Bundle
import android.util.Patterns
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.badge.Badge
import app.base.BaseViewModel
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.velsazo.mijnstucommapp.config.ConfigHandler
import com.velsazo.mijnstucommapp.config.ConfigProviderAppVersion
import com.velsazo.mijnstucommapp.config.ConfigProviderColors
import com.velsazo.mijnstucommapp.config.ConfigProviderExternalAccess
import com.velsazo.mijnstucommapp.models.active_campaign_account.ActiveCampaignAccount
import com.velsazo.mijnstucommapp.models.authentication.BackendVersion
import com.velsazo.mijnstucommapp.models.authentication.Login
import com.velsazo.mijnstucommapp.models.authentication.TestingCredentials
import com.velsazo.mijnstucommapp.models.authentication.UserInfo
import com.velsazo.mijnstucommapp.models.config.Config
import com.velsazo.mijnstucommapp.models.config.Module
import com.velsazo.mijnstucommapp.models.fields.Fields
import com.velsazo.mijnstucommapp.models.fields.ValidField
import com.velsazo.mijnstucommapp.models.messaging.StatusMessage
import com.velsazo.rocwestbrabant.R
import app.dialog.ModalDialogBuilder
import app.util.ResourcesUtil
import app.livedata.LiveDataUtils
import overlays.FullscreenOverlay
import app.repository.AccountRepository
import app.repository.ConfigRepository
import app.repository.RegistrationRepository
import app.repository.StatusMessageRepository
import app.resource.ErrorType
import app.resource.Resource
import app.livedata.SingleLiveEvent
import startup.StartupStatus
import com.velsazo.mijnstucommapp.VelsaZoApplication
import app.util.CommonIntentsUtils
import app.util.NumberFormatter
import app.util.DemoCredentialsUtils.getDemoCredentials
import app.util.getEnvironmentType
import app.util.getTestCredentials
import app.util.ForceUpdateHelper.isGreaterThan
import app.util.ForceUpdateHelper.isUpdateRequiredFromConfig
import app.util.ForceUpdateHelper.isWithinRange
import com.velsazo.mijnstucommapp.config.ConfigProviderLogin

class LoginViewModel : BaseViewModel() {

    /**
     * This field has two roles. It is the mediator to which every login, registration, user-info
     * and backend-version call is added as a source, and any LoginDialogType set on it reaches
     * onDialogRequest and opens a dialog.
     */
    val loginErrorEvent: MediatorLiveData<LoginDialogType> = MediatorLiveData()
    /**
     * A null value means no overlay is needed; any other value asks showOverlay for the matching
     * fullscreen overlay.
     */
    private val configStatus: MediatorLiveData<StartupStatus?> = MediatorLiveData()

    val userName: MutableLiveData<String> = MutableLiveData()
    val password: MutableLiveData<String> = MutableLiveData()
    /**
     * Filled by resetLoginType from the login config; onLoginClicked picks the login flow from it,
     * and handleLoginResult uses it to decide the cleanup after an error.
     */
    val loginType: MutableLiveData<LoginType> = MutableLiveData()
    /**
     * Starts as STUDENT and is toggled by clearLoginFields; it selects the submit path, the error
     * dialog and the type under which login data is saved.
     */
    val userType: MutableLiveData<UserType> = MutableLiveData(UserType.STUDENT)
    /**
     * Starts from getEnvironmentType and is replaced only by reloadConfig when a different
     * environment is chosen.
     */
    private val environment: MutableLiveData<Int> = MutableLiveData()
    private val registrationValid: MutableLiveData<Boolean> = MutableLiveData(false)

    val loginFailedEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val msalLoginEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val msalFailedEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val resetEvent: SingleLiveEvent<Any> = SingleLiveEvent()

    /**
     * Holds the overlay now on screen; while it is non-null, showOverlay ignores new non-null
     * statuses.
     */
    private var overlay: FullscreenOverlay? = null

    /**
     * Built up field by field in onFieldChanged and sent as the registration body by
     * startDemoLogin.
     */
    val accountDetails = ActiveCampaignAccount()

    private val configHandler: ConfigHandler? = ConfigHandler.getInstance()
    private val configRepository: ConfigRepository = ConfigRepository()
    private val authRepository: AccountRepository = AccountRepository()
    private val registrationRepository: RegistrationRepository = RegistrationRepository()
    private val statusMessages: StatusMessageRepository = StatusMessageRepository()
    private val externalAccessConfig: ConfigProviderExternalAccess = ConfigProviderExternalAccess()
    /**
     * This is a var because handleConfigResponse rebuilds it from the config handler after each
     * stored config, and showOverlay reads the forced-update text from the latest instance.
     */
    private var configAppVersion: ConfigProviderAppVersion = ConfigProviderAppVersion()
    private val loginConfig: ConfigProviderLogin = ConfigProviderLogin(logger)
    private val styleConfig: ConfigProviderColors = ConfigProviderColors()

    companion object {
        private const val TAG = "LoginViewModel"
    }

    init {
        environment.value = getEnvironmentType()
        // Observing forever keeps both mediators active, so sources added later by fetchConfig and
        // the login methods actually deliver to their callbacks.
        loginErrorEvent.observeForever { dialog -> onDialogRequest(dialog) }
        configStatus.observeForever { status -> onOverlayStatus(status) }
        // Every connectivity change rewrites configStatus, except while a required update
        // (obsolete, forced) blocks the app. Regaining internet sets it to null, which dismisses
        // the no-internet, no-config or deprecated overlay.
        connectivity.observeForever { status -> onInternetChanged(status) }
    }





    // -------------------------------------------------------------------------------
    // ConfigHandler
    // -------------------------------------------------------------------------------
    private fun fetchConfig() {
        // Raised here and lowered by handleConfigResponse as soon as a result arrives whose status
        // is not LOADING.
        isLoading.value = true
        // Runs on every resume and every NO_CONFIG retry, each time adding the repository's
        // configModules as a source of configStatus.
        configStatus.addSource(configRepository.configModules) { call -> handleConfigResponse(call) }
    }

    /**
     * Used only for status refreshes; it needs both the success flag and a successful response.
     */
    private fun isSuccessfulConfigCall(call: Resource<Map<String, Module>>): Boolean {
        return call.isSuccess && call.isSuccessfulResponse
    }

    private fun isFailedCall(call: Resource<Map<String, Module>>): Boolean {
        return call.isError && !call.isSuccess
    }

    /**
     * Stores a successful config and runs the version checks on it. A failure becomes a
     * NO_INTERNET or NO_CONFIG overlay.
     */
    private fun handleConfigResponse(call: Resource<Map<String, Module>>) {
        // isLoading tracks the LOADING state of each emission, so a success, an error or a
        // response status all clear it.
        isLoading.value = call.status == ErrorType.LOADING

        // A success without data changes nothing apart from the loading flag.
        if (call.isSuccess) {
            call.data?.let {
                val config = Config(it)
                getConfigHandler()?.storeNewConfig(config)
                // Rebuilt only after storeNewConfig, so the version checks below read the newly
                // stored config.
                configAppVersion = ConfigProviderAppVersion(getConfigHandler())
                checkAppVersion(configAppVersion)
            }
        } else if (isFailedCall(call)) {
            // isFailedCall has just confirmed isError, and the code relies on an error being
            // present in that case.
            val error = call.error!!
            // error code -200 without data means there is no internet connection
            if (error.code == -200 && call.data == null) {
                configStatus.value = StartupStatus.NO_INTERNET
            } else {
                // Any other failure, including -200 with data present, is treated as a missing
                // config.
                configStatus.value = StartupStatus.NO_CONFIG
            }
        }
    }

    /**
     * The checks run in a fixed order: OBSOLETE first, then DEPRECATED, then FORCED_UPDATE,
     * otherwise the status is cleared. Each blocking status returns at once, so at most one status
     * is set per config.
     */
    private fun checkAppVersion(configProviderAppVersion: ConfigProviderAppVersion) {
        val minSdkVersion = NumberFormatter.parseInt(configProviderAppVersion.minSDKVersion())
        val currentSdkVersion: Int = Build.VERSION.SDK_INT

        // OBSOLETE stops all further checks, and onInternetChanged leaves this status in place.
        if (isGreaterThan(minSdkVersion, currentSdkVersion)) {
            configStatus.value = StartupStatus.OBSOLETE
            return
        }

        val supportedSdkVersion = NumberFormatter.parseInt(configProviderAppVersion.supportedSDKVersion())
        // The deprecated flag comes from the config's minimum and supported levels together with
        // the device's SDK_INT.
        val isDeprecatedVersion = isWithinRange(minSdkVersion, supportedSdkVersion, currentSdkVersion)

        // The deprecated overlay needs both the version range and the repository's permission;
        // onDeprecatedDismissed records that it was shown.
        if (isDeprecatedVersion && authRepository.shouldShowDeprecatedOverlay()) {
            configStatus.value = StartupStatus.DEPRECATED
            return
        }

        // A version in the deprecated range never gets the forced update, even when the config
        // asks for one.
        if (isUpdateRequiredFromConfig(configProviderAppVersion) && !isDeprecatedVersion) {
            configStatus.value = StartupStatus.FORCED_UPDATE
        } else {
            // Null dismisses any open overlay. The repository is told once that remote config has
            // loaded, and analytics is then refreshed.
            configStatus.value = null
            if (configRepository.isRemoteConfigMissing()) {
                configRepository.setRemoteConfigLoaded()
            }
            analytics.refreshAnalytics()
        }
    }
    // -------------------------------------------------------------------------------
    // end ConfigHandler
    // -------------------------------------------------------------------------------





    // -------------------------------------------------------------------------------
    // handle registration event
    // -------------------------------------------------------------------------------
    private fun validateRegistration() {
        // All six account fields must be non-blank, the phone must have at least 10 characters,
        // and the email must match Android's Patterns.EMAIL_ADDRESS. For example, a 9-character
        // phone such as "061234567" makes the form invalid. The phone!! comes after the blank
        // check, so that point is reached only with a non-null phone.
        registrationValid.value = (!accountDetails.firstName.isNullOrBlank()
                && !accountDetails.lastName.isNullOrBlank()
                && !accountDetails.educationalInstitution.isNullOrBlank()
                && !accountDetails.jobTitle.isNullOrBlank()
                && !accountDetails.phone.isNullOrBlank()
                && accountDetails.phone!!.length >= 10
                && !accountDetails.emailAddress.isNullOrBlank()
                && Patterns.EMAIL_ADDRESS.matcher(accountDetails.emailAddress.toString()).matches())
    }
    // -------------------------------------------------------------------------------
    // end registration handling
    // -------------------------------------------------------------------------------


    private fun handleStatusRefresh(call: Resource<Map<String, Module>>) {
        // Handles the config refresh that reloadConfig starts. On success the new config is
        // stored, the repository cache is cleared, and the screen finishes and restarts at the
        // splash screen. Failures map to NO_INTERNET or NO_CONFIG the same way as in
        // handleConfigResponse, but a null error is tolerated here.
        if (isSuccessfulConfigCall(call)) {
            val data = call.data!!
            val config = Config(data)
            getConfigHandler()?.storeNewConfig(config)
            configRepository.clearCache()
            finishEvent.call()
            navigate(R.id.Splashscreen)
        } else if (isFailedCall(call)) {
            val error = call.error
            configStatus.value = if (error != null && error.code == -200 && call.data == null) StartupStatus.NO_INTERNET else StartupStatus.NO_CONFIG
        } else if (call.status == ErrorType.RESPONSE) {
            configStatus.value = StartupStatus.NO_CONFIG
        }
    }

    private fun areCredentialsValid(name: String?, pwd: String?): Boolean
    {
        // The name needs at least 1 character and the password at least 3. For example, "a"/"abc"
        // is valid and "a"/"ab" is not.
        return name != null && pwd != null && name.length >= 1 && pwd.length >= 3
    }

    private fun onStatusMessage(statusMessage: StatusMessage) {
        showStatusMessage(statusMessage)
    }

    private fun onDialogRequest(dialog: LoginDialogType?) {
        showModalDialog(dialog)
    }

    private fun onOverlayStatus(status: StartupStatus?) {
        showOverlay(status)
    }

    private fun onInternetChanged(valid: Boolean?) {
        if (configStatus.value == StartupStatus.OBSOLETE || configStatus.value == StartupStatus.FORCED_UPDATE) return
        // Any value other than true, including null, counts as offline.
        configStatus.value = if (valid == true) null else StartupStatus.NO_INTERNET
    }

    private fun onAccessTokenCall(call: Resource<Login>) {
        handleLoginResult(call)
    }

    private fun onCredentialsLoginResult(call: Resource<Login>) {
        handleLoginResult(call)
    }

    private fun onPasswordLoginResult(call: Resource<Login>) {
        handleLoginResult(call)
    }

    private fun onDemoLoginResult(call: Resource<Login>) {
        handleLoginResult(call)
    }

    private fun onRegistrationResult(call: Resource<Void>) {
        // A successful registration signs in right away with the demo credentials through the
        // session-endpoint login, and that result goes through handleLoginResult.
        if (call.isSuccessfulResponse) {
            val credentials = getDemoCredentials()
            loginErrorEvent.addSource(
                authRepository.loginWithCredentialsForType(credentials.username, credentials.password,
                    loginConfig.getLoginUseSessionEndpoint())
            ) { result -> onDemoLoginResult(result) }
        }
        // A registration error opens the general error dialog.
        if (call.isError) {
            loginErrorEvent.value = LoginDialogType.GENERAL_ERROR
        }
    }

    private fun onUserInfoCall(call: Resource<UserInfo>) {
        // On success the role is sent to analytics, the user info is saved, and the notification
        // badge is set from the unread count. Navigation happens only after all of that.
        if (call.isSuccess) {
            val user = call.data
            logUserInfoRoles(user)
            // This relies on a successful call carrying data.
            authRepository.saveUserInfo(user!!)
            badgeManager.update(Badge("notification_center", user.notificationsUnread), false)
            navigateAfterLogin()
        }
        if (call.isError) {
            // The error message is cleared so that only the dialog reports the failure.
            isLoading.value = false
            errorMessage.value = null
            loginErrorEvent.value = LoginDialogType.GENERAL_ERROR
        }
    }

    private fun onBackendVersion(call: Resource<BackendVersion>) {
        // A failed backend-version call is only logged and does not stop the login.
        if (call.isSuccess) {
            authRepository.saveBackendVersion(call.data!!)
        } else if (call.isError) {
            val msg = TAG + "_getBackendVersion() - error retrieving the BackendVersion"
            logger.logError(msg, Throwable(call.error?.description))
        }
    }

    private fun onDeprecatedDismissed() {
        // The flag is stored so that shouldShowDeprecatedOverlay can report it later; setting null
        // then dismisses the overlay.
        authRepository.markDeprecatedOverlayShown()
        configStatus.value = null
    }

    private fun onModalDismissed() {
        // The OK button of a login error dialog sends navigateBackEvent, which is the same event
        // that showOverlay uses to dismiss an overlay.
        navigateBackEvent.call()
    }

    private fun onStatusDismissed() {
        navigateBackEvent.call()
    }

    private fun onStatusDontShowAgain(statusMessage: StatusMessage) {
        // The cooldown is stored under the same argument 1 that observeStatusMessages loads with.
        statusMessages.storeCooldown(statusMessage, 1)
    }

    private fun onNoConfigRetry() {
        // The retry overlay shares isLoading, so it shows progress while the config is fetched
        // again; a successful retry ends in checkAppVersion setting null, which dismisses it.
        fetchConfig()
    }

    private fun onForcedUpdateDismissed() {
        // The forced-update status stays set, so the overlay remains after the home page opens.
        CommonIntentsUtils.openHomePage()
    }



    private fun showOverlay(status: StartupStatus?) {
        // At most one overlay is shown. While one exists, later non-null statuses are ignored, and
        // only null dismisses it; a later null then has nothing to pop.
        if (status == null && overlay == null) {
            return
        }
        if (status == null) {
            navigateBackEvent.call()
            overlay = null
            return
        }
        if (overlay != null) {
            return
        }

        // The overlay is stored before it is configured, so any non-null status arriving during
        // navigation is ignored.
        overlay = FullscreenOverlay()
        when (status) {
            StartupStatus.NO_CONFIG -> {
                overlay?.layoutRes = R.layout.no_config_overlay
                // Shares the same isLoading LiveData that fetchConfig raises, which is how a retry
                // shows progress.
                overlay?.loadingState = isLoading
                overlay?.onButtonClick = { onNoConfigRetry() }
            }
            StartupStatus.FORCED_UPDATE -> {
                overlay?.layoutRes = R.layout.forced_update_overlay
                overlay?.text = configAppVersion.updateText()
                overlay?.onButtonClick = { onForcedUpdateDismissed() }
            }
            StartupStatus.DEPRECATED -> {
                overlay?.layoutRes = R.layout.deprecated_overlay
                overlay?.onButtonClick = { onDeprecatedDismissed() }
            }
            StartupStatus.OBSOLETE -> {
                // No button action is set, so the obsolete overlay offers no way to leave it.
                overlay?.layoutRes = R.layout.obsolete_overlay
            }
            StartupStatus.NO_INTERNET -> {
                overlay?.layoutRes = R.layout.no_internet_overlay
            }
            else -> {
                // Any other status falls back to the no-internet layout.
                overlay?.layoutRes = R.layout.no_internet_overlay
            }
        }

        // The configured overlay goes to the destination as the "fullscreen_overlay" argument.
        navigate(R.id.FullscreenOverlay, false, "fullscreen_overlay", overlay)
    }

    /**
     * The dialog has two buttons: OK sends navigateBackEvent, and "don't show again" stores a
     * cooldown for this message. Back presses do not cancel it, but a touch outside dismisses it.
     */
    private fun showStatusMessage(statusMessage: StatusMessage) {
        val builder = ModalDialogBuilder()
        builder.title = statusMessage.title
        builder.description = statusMessage.description
        builder.setPositiveButton(R.string.dialog_ok)
        builder.setPositiveAction { onStatusDismissed() }
        builder.setNegativeButton(R.string.status_message_dont_show_again_button)
        builder.setNegativeAction { onStatusDontShowAgain(statusMessage) }
        builder.cancelable = false
        builder.dismissOnTouch = true

        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    private fun showModalDialog(type: LoginDialogType?) {
        // A null value can be set on loginErrorEvent, and it opens no dialog.
        if (type == null) {
            return
        }

        val builder = ModalDialogBuilder()
        builder.title = type.getTitle()
        builder.description = type.getMessage()
        builder.setPositiveAction { onModalDismissed() }
        builder.buttonText = type.getButtonText()

        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    fun logUserInfoRoles(userInfo: UserInfo?) {
        // A missing user info or an empty role is logged as an error with a synthetic
        // NullPointerException, and no analytics event is sent.
        if (userInfo?.role.isNullOrEmpty()) {
            val msg = "$TAG" + "_logUserInfoVisibilityTypes() - userInfo: $userInfo"
            logger.logError(msg, NullPointerException())
            return
        }
        userInfo?.role?.let { role ->
            // the role is logged as one event
            val bundle = Bundle()
            bundle.putString("name", role)
            analytics.logEvent("login_type", bundle)
        }
    }

    /**
     * All login paths end here. A success with a non-empty access token saves the login under the
     * current user type, then starts the user-info and backend-version calls. Navigation waits for
     * onUserInfoCall. A success without a token is treated as a failure with no error code.
     */
    fun handleLoginResult(call: Resource<Login>) {
        isLoading.value = call.status == ErrorType.LOADING
        if (call.isSuccess) {
            val login = call.response?.data
            if (login != null && login.accessToken.isNotEmpty()) {
                userType.value?.let {
                    authRepository.saveLoginData(login, it)
                }
                fetchUserInfo()
                fetchBackendVersion()
            } else {
                isLoading.value = false
                loginErrorEvent.value = mapLoginError(null)
                loginFailedEvent.call()
            }
        }
        // After an error, an MSAL login also raises msalFailedEvent, while SURFCONEXT and OAUTH
        // logins clear the stored access token so refreshSurfconextSession will not reuse it.
        if (call.isError) {
            isLoading.value = false
            loginErrorEvent.value = mapLoginError(call.error?.code)
            loginFailedEvent.call()
            if (loginType.value === LoginType.MSAL) {
                msalFailedEvent.call()
            } else if (loginType.value === LoginType.SURFCONEXT || loginType.value === LoginType.OAUTH) {
                authRepository.clearAccessToken()
            }
        }
    }

    /**
     * Any code of 500 or more gives HTTP_5XX_ERROR whatever the user type. Otherwise the dialog
     * follows userType. For example, 503 gives HTTP_5XX_ERROR, 401 for a student gives STUDENT,
     * and a null code with a null user type gives GENERAL_ERROR.
     */
    fun mapLoginError(code: Int?): LoginDialogType {
        if (code != null && code >= 500) {
            return LoginDialogType.HTTP_5XX_ERROR
        }

        return when (userType.value) {
            UserType.STUDENT -> LoginDialogType.STUDENT
            UserType.EXTERNAL_USER -> LoginDialogType.EXTERNAL_USER
            else -> LoginDialogType.GENERAL_ERROR
        }
    }

    fun navigateAfterLogin() {
        // The external-access config decides whether the walkthrough comes before the main screen,
        // and finishEvent is sent after either navigation.
        if (externalAccessConfig.shouldShowWalkthrough()) {
            navigate(R.id.Walkthrough)
        } else {
            navigate(R.id.Main)
        }
        finishEvent.call()
    }

    fun resetLoginType() {
        // Resetting also loads the status messages, using the same argument 1 under which their
        // cooldown is stored.
        loginType.value = loginConfig.getLoginType()
        resetEvent.call()
        observeStatusMessages()
    }

    fun startMsalLogin() {
        isLoading.value = true
        // The view reacts to msalLoginEvent and starts the interactive sign-in; its result comes
        // back through createAuthCallback.
        msalLoginEvent.call()
    }

    fun startDemoLogin() {
        isLoading.value = true
        // The demo login first registers accountDetails; onRegistrationResult then does the actual
        // sign-in.
        loginErrorEvent.addSource(registrationRepository.register(accountDetails)) { call -> onRegistrationResult(call) }
    }

    fun startSurfconextLogin() {
        isLoading.value = true
        // SURFCONEXT and OAUTH differ only in the login_type argument passed to SSOActivity.
        navigate(R.id.SSOActivity, false, "login_type", LoginType.SURFCONEXT)
    }

    private fun startOAuthLogin() {
        isLoading.value = true
        navigate(R.id.SSOActivity, false, "login_type", LoginType.OAUTH)
    }

    fun loginWithFormCredentials() {
        // Uses the same length rules as areCredentialsValid, and also needs a user type; if any
        // check fails, nothing starts and isLoading stays unchanged.
        if (userName.value != null && userName.value!!.length >= 1
                && password.value != null && password.value!!.length >= 3
                && userType.value != null) {
            isLoading.value = true
            loginErrorEvent.addSource(
                authRepository.loginWithCredentialsForType(userName.value!!, password.value!!,
                    loginConfig.getLoginUseSessionEndpoint())
            ) { call -> onPasswordLoginResult(call) }
        }
    }

    private fun loginWithTestCredentials() {
        // Test credentials fill the form fields, and the bundled access token is stored only when
        // the credentials say no login is needed.
        val cred = getTestCredentials()
        userName.value = cred.username
        password.value = cred.password
        applyTestingAccessToken(cred)
    }

    private fun applyTestingAccessToken(cred: TestingCredentials) {
        // Comparing with false means that a null isLoginNeeded does not store the token.
        if (cred.isLoginNeeded == false) {
            cred.accesstoken?.let { authRepository.saveAccessToken(it) }
        }
    }

    private fun observeStatusMessages() {
        statusMessages.loadStatusMessage(1, object : StatusMessageRepository.StatusMessageCallback {
            override fun onStatusMessage(statusMessage: StatusMessage) = this@LoginViewModel.onStatusMessage(statusMessage)
        })
    }

    fun onSubmitClicked() {
        // External users take the credentials endpoint, and everyone else takes the flow chosen by
        // loginType. emitLoginFailed then runs after either branch, before any result arrives.
        if (userType.value === UserType.EXTERNAL_USER) {
            loginAsExternalUser()
        } else {
            onLoginClicked()
        }
        emitLoginFailed()
    }

    fun loginAsExternalUser() {
        // External login is allowed only after the repository reports that the student cooldown
        // has expired; otherwise a dialog explains the refusal.
        if (authRepository.hasStudentCooldownExpired()) {
            loginExternalUser()
        } else {
            loginErrorEvent.value = LoginDialogType.LOGIN_AS_EXTERNAL_USER_NOT_ALLOWED
        }
    }

    fun loginExternalUser() {
        isLoading.value = true
        // This path requires userName and password to be set, because the !! operators turn a null
        // value into an exception. Unlike the form login, it does not pass the session-endpoint
        // flag.
        loginErrorEvent.addSource(
            authRepository.loginWithCredentials(userName.value!!, password.value!!)
        ) { call -> onCredentialsLoginResult(call) }
    }

    private fun loginWithAccessToken(accessToken: String) {
        isLoading.value = true
        // Used both by the MSAL success callback and by refreshSurfconextSession, and its result
        // goes through handleLoginResult.
        loginErrorEvent.addSource(
            authRepository.loginWithToken(accessToken, loginConfig.getLoginUseSessionEndpoint())
        ) { call -> onAccessTokenCall(call) }
    }

    fun onLoginClicked() {
        // A missing login type is only logged, and no login starts.
        if (loginType.value == null) {
            val msg = "$TAG" + "_onLoginClicked() - loginType.getValue() == null"
            logger.logError(msg, NullPointerException())
            return
        }
        when (loginType.value) {
            LoginType.SURFCONEXT -> startSurfconextLogin()
            LoginType.OAUTH -> startOAuthLogin()
            LoginType.MSAL -> startMsalLogin()
            LoginType.DEMO -> startDemoLogin()
            // LDAP and any other login type use the username and password form.
            LoginType.LDAP -> loginWithFormCredentials()
            else -> loginWithFormCredentials()
        }
    }

    fun emitLoginFailed() {
        loginFailedEvent.call()
    }

    /**
     * Besides clearing both fields, this switches the user type: EXTERNAL_USER becomes STUDENT and
     * STUDENT becomes EXTERNAL_USER, while null stays null.
     */
    fun clearLoginFields() {
        userName.value = ""
        password.value = ""
        emitLoginFailed()
        if (userType.value === UserType.EXTERNAL_USER) {
            userType.value = UserType.STUDENT
        } else if (userType.value === UserType.STUDENT) {
            userType.value = UserType.EXTERNAL_USER
        }
    }

    fun refreshSurfconextSession() {
        // Only SURFCONEXT and OAUTH sessions are refreshed. Loading is cleared, and a stored login
        // is renewed with the saved access token.
        if (loginType.value == LoginType.SURFCONEXT || loginType.value === LoginType.OAUTH) {
            isLoading.value = false
            if (authRepository.isLoggedIn) {
                loginWithAccessToken(authRepository.accessToken)
            }
        }
    }

    fun onFieldChanged(validField: ValidField) {
        // Each field writes one accountDetails property as text; any other field returns before
        // validation runs.
        when (validField.field) {
            Fields.FIRST_NAME -> accountDetails.firstName = validField.textInput.toString()
            Fields.LAST_NAME -> accountDetails.lastName = validField.textInput.toString()
            Fields.ORGANIZATION -> accountDetails.educationalInstitution = validField.textInput.toString()
            Fields.JOB_TITLE -> accountDetails.jobTitle = validField.textInput.toString()
            Fields.PHONE_NUMBER -> accountDetails.phone = validField.textInput.toString()
            Fields.EMAIL -> accountDetails.emailAddress = validField.textInput.toString()
            else -> return
        }
        validateRegistration()
    }

    fun createAuthCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                // The token login starts only when the account carries claims.
                if (authenticationResult.account.claims != null) {
                    loginWithAccessToken(authenticationResult.accessToken)
                }
            }

            override fun onError(e: MsalException) {
                // An MSAL error or cancel clears loading without opening a login error dialog.
                isLoading.value = false
                val msg = "$TAG" + "_getAuthInteractiveCallback() onError(), authentication failed: $e"
                logger.logError(msg, Throwable(e))
            }

            override fun onCancel() {
                isLoading.value = false
            }
        }
    }

    override fun onResume() {
        // The config is fetched again on every resume, which adds another source each time.
        fetchConfig()
    }

    fun getFaqButtonColor(): Int {
        return styleConfig.getColorButtonFaq()
    }

    fun getConfigHandler(): ConfigHandler? {
        return configHandler
    }

    fun observeDemoStudent(): LiveData<Boolean> {
        // Both combined sources can be null; the result is true when the login type is DEMO and
        // the user is anything but EXTERNAL_USER, including a null user.
        return LiveDataUtils.combine(loginType, userType) { type, user -> isDemoStudent(type, user) }
    }

    private fun isDemoStudent(type: LoginType?, user: UserType?): Boolean {
        return type === LoginType.DEMO && user !== UserType.EXTERNAL_USER
    }

    fun observeDemoExternal(): LiveData<Boolean> {
        return LiveDataUtils.combine(loginType, userType) { type, user -> isDemoExternal(type, user) }
    }

    private fun isDemoExternal(type: LoginType?, user: UserType?): Boolean {
        return user === UserType.EXTERNAL_USER && type === LoginType.DEMO
    }

    fun getAuthConfigResId(): Int {
        // Environment 0 selects the test MSAL config, 1 the acc config, and any other value the
        // prod config.
        return when (getEnvironmentType()) {
            0 -> {
                R.raw.auth_config_single_account_test
            }
            1 -> {
                R.raw.auth_config_single_account_acc
            }
            else -> {
                R.raw.auth_config_single_account_prod
            }
        }
    }

    fun getDemoCardTitleColor(): Int {
        return styleConfig.getDemoLoginCardTitleColor()
    }

    fun hasLoginHelpUrl(): Boolean {
        return externalAccessConfig.getLoginHelpUrl().length > 0
    }

    fun getEnvironment(): MutableLiveData<Int> {
        return environment
    }

    fun observeOAuthLogin(): LiveData<Boolean> {
        // True for MSAL, SURFCONEXT and OAUTH, which are the login types that do not use the
        // password form.
        return Transformations.map(loginType) { type -> isOAuthLogin(type) }
    }

    private fun isOAuthLogin(type: LoginType?): Boolean {
        return type === LoginType.MSAL || type === LoginType.SURFCONEXT || type === LoginType.OAUTH
    }

    fun getLoginExternalToggleColor(): Int {
        val color: Int = loginConfig.getLoginAsExternalToggleColor()
        // A config color of 0 counts as unset and falls back to the app's SSO text color resource.
        return if (color == 0) ContextCompat.getColor(VelsaZoApplication.getAppContext(), R.color.login_parent_button_text_sso) else color
    }

    fun getLoginButtonColor(): Int {
        val color: Int = loginConfig.getLoginButtonColor()
        // A value of 0 falls back to the colour config's own login button colour.
        return if (color == 0) styleConfig.getLoginButtonFallbackColor() else color
    }

    fun getLoginButtonPressedColor(): Int {
        // The pressed state is the resolved login button color passed through
        // ResourcesUtil.darken, so it follows whichever fallback applied.
        return ResourcesUtil.darken(getLoginButtonColor(), 120)
    }

    fun observeCredentialsValid(): LiveData<Boolean> {
        return LiveDataUtils.combine(userName, password) { name, pwd -> areCredentialsValid(name, pwd) }
    }



    // -------------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------------
    fun getLoginEndpoint(): String {
        return loginConfig.getLoginEndpoint()
    }

    fun getExtraScopes(): List<String>? {
        return loginConfig.getLoginExtraScopesToConsent()
    }

    fun getLoginScopes(): List<String> {
        // The single configured scope is wrapped in a one-element list.
        return listOf(loginConfig.getLoginScope())
    }
    // -------------------------------------------------------------------------------
    // end getters
    // -------------------------------------------------------------------------------



    fun getSignOutCallback(): ISingleAccountPublicClientApplication.SignOutCallback {
        // A sign-out success does nothing here; only an error is logged.
        return object : ISingleAccountPublicClientApplication.SignOutCallback {
            override fun onSignOut() {
            }

            override fun onError(e: MsalException) {
                val msg = "$TAG" + "signOutAzureAccount() onError(), exception: " + e
                logger.logError(msg, Throwable(e))
            }
        }
    }

    fun getLoginStudentToggleColor(): Int {
        val color: Int = loginConfig.getLoginAsStudentToggleColor()
        // As with the external toggle, 0 means unset and falls back to a color resource.
        return if (color == 0) ContextCompat.getColor(VelsaZoApplication.getAppContext(), R.color.login_parent_button_text) else color
    }

    private fun fetchBackendVersion() {
        // Adding this source to loginErrorEvent keeps it delivering while the mediator is
        // observed.
        loginErrorEvent.addSource(authRepository.backendVersion) { call -> onBackendVersion(call) }
    }

    fun fetchUserInfo() {
        loginErrorEvent.addSource(authRepository.userInfo) { call -> onUserInfoCall(call) }
    }

    fun isExternalAccessEnabled(): Boolean {
        return externalAccessConfig.isEnabled
    }

    fun getRegistrationValid(): MutableLiveData<Boolean> {
        return registrationValid
    }

    fun reloadConfig(environmentType: Int) {
        // Choosing the current environment only fills in the test credentials. A different
        // environment is stored, the config_reload message is shown, and the config is refreshed
        // for it, after which handleStatusRefresh restarts the app from the splash screen.
        if (environmentType == getEnvironmentType()) {
            loginWithTestCredentials()
            return
        }
        environment.value = environmentType
        loginWithTestCredentials()
        errorMessage.value = R.string.config_reload
        configStatus.addSource(configRepository.refreshConfigModules(environmentType)) { call -> handleStatusRefresh(call) }
    }

    fun openLoginHelp() {
        // An empty help URL shows an error message instead of opening a tab.
        if (externalAccessConfig.getLoginHelpUrl().isNotEmpty()) {
            CommonIntentsUtils.openWebsiteInCustomTab(externalAccessConfig.getLoginHelpUrl())
        } else {
            errorMessage.value = R.string.login_faq_button_toast_error
        }
    }

    fun setOptIn(optIn: Boolean) {
        // The opt-in choice is stored on accountDetails but is not part of validateRegistration.
        accountDetails.optIn = optIn
    }

}
