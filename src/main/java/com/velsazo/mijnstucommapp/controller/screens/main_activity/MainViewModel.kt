/*
 * ViewModel behind the main screen. loadInitialData starts four independent requests: user info,
 * backend version, feature highlights and buddy profile status. Only a successful user-info
 * response starts the startup dialog chain: open beta, timezone, status message, then surveys.
 * That chain is gated by the shared dialogShowing flag, and each dialog's close action re-enters
 * checkPendingDialogs so the next check gets its turn. The ViewModel also handles the
 * press-back-twice exit and menu selections. All UI work is done through navigate with
 * ModalDialogBuilder instances or single-shot live events.
 */
package com.velsazo.mijnstucommapp.controller.screens.main_activity

import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.MediatorLiveData
import app.badge.Badge
import app.base.BaseViewModel
import app.dialog.ModalDialogBuilder
import app.livedata.SingleLiveEvent
import app.network.NetworkResponse
import app.repository.AccountRepository
import app.repository.BuddyRepository
import app.repository.FeatureHighlightRepository
import app.repository.StatusMessageRepository
import app.survey.SurveyManager
import app.util.CommonIntentsUtils
import app.util.DarkModeUtils
import app.util.ResourcesUtil
import app.util.TimeZoneUtils
import com.velsazo.mijnstucommapp.config.ConfigProviderColors
import com.velsazo.mijnstucommapp.config.ConfigProviderDarkMode
import com.velsazo.mijnstucommapp.config.ConfigProviderLogin
import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems
import com.velsazo.mijnstucommapp.config.ConfigProviderWebMail
import com.velsazo.mijnstucommapp.models.authentication.UserInfo
import com.velsazo.mijnstucommapp.models.messaging.StatusMessage
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.SurveyState
import com.velsazo.mijnstucommapp.models.whats_new.FeatureHighlight
import com.velsazo.rocwestbrabant.R

class MainViewModel : BaseViewModel() {

    companion object

    /**
     * Emits true only on a second back press that lands inside the two-second window opened by the
     * first.
     */
    val exitAppEvent = SingleLiveEvent<Boolean>()
    /**
     * Carries each survey the user postponed with the "later" button, exposed through
     * getSurveyEvents.
     */
    private val skippedSurveys = SingleLiveEvent<Survey>()
    /**
     * Number of active surveys, reread only when surveyIndex is back at 1, so it stays fixed while
     * one pass through the surveys is counted.
     */
    private var surveyCount = 0
    private var exitPressed = false
    /**
     * Set by every show*Dialog method and cleared by onDialogClosed or the delayed post in
     * openSurvey, it keeps later pending-dialog checks from starting while one is up.
     */
    private var dialogShowing = false

    private val apiRepository: AccountRepository = AccountRepository()
    private val surveyRepository: SurveyManager = SurveyManager()
    private val messageRepository: StatusMessageRepository = StatusMessageRepository()
    private val menuConfig: ConfigProviderMenuItems = ConfigProviderMenuItems()
    private val featureHighlightRepository: FeatureHighlightRepository = FeatureHighlightRepository()
    private val buddyRepository: BuddyRepository = BuddyRepository()
    private val loginConfig: ConfigProviderLogin = ConfigProviderLogin(logger)
    private val colorStyle: ConfigProviderColors = ConfigProviderColors()
    private val darkColorStyle: ConfigProviderDarkMode = ConfigProviderDarkMode()

    /**
     * One-based position printed in the survey subtitle, wrapping back to 1 after the last survey.
     */
    private var surveyIndex = 1

    @JvmField
    val featureHighlights = MediatorLiveData<ArrayList<FeatureHighlight>>()
    /**
     * Mirrors whether the latest highlight list is non-empty into featureHighlightsAvailable.
     */
    private val featureHighlightsObserver = Observer<ArrayList<FeatureHighlight>> { highlights ->
        featureHighlightsAvailable.setValue(!highlights.isEmpty())
    }

    init {
        // Registered in init so featureHighlightsAvailable follows every value set on
        // featureHighlights from construction on.
        featureHighlights.observeForever(featureHighlightsObserver)
    }

    fun getSurveyEvents(): SingleLiveEvent<Survey> = skippedSurveys

    fun getBottomNavItems(): List<NavigationItem> = menuConfig.bottomNavigationItems

    fun getMoreMenuItems(): List<NavigationItem> = menuConfig.moreMenuItems

    override fun onBackPressed() {
        if (exitPressed) {
            exitAppEvent.setValue(true)
        } else {
            exitPressed = true
            errorMessage.setValue(R.string.toast_press_again_to_exit_app)
            // Clears the flag after 2000 ms, so presses at 0 s and 1.5 s exit, while presses at 0
            // s and 2.5 s only show the toast twice.
            Handler(Looper.getMainLooper()).postDelayed({ exitPressed = false }, 2000)
        }
    }

    fun loadInitialData() {
        // The requests run without waiting for each other, and only the user-info result leads
        // into checkPendingDialogs.
        fetchUserInfo()
        fetchBackendVersion()
        observeFeatureHighlights()
        loadBuddyProfileStatus()
    }

    fun markAppUsedOnce() {
        apiRepository.markAppUsedOnce()
    }

    private fun onUserInfoLoaded(response: NetworkResponse<UserInfo>) {
        val userInfo: UserInfo = response.data
        apiRepository.saveUserInfo(userInfo)
        // Order matters: user info is saved before the device token update and badge, and the
        // dialog chain runs last.
        apiRepository.updateDeviceToken(loginConfig.getLoginUseSessionEndpoint())
        // The notification center badge takes its count from the unread notifications in the fresh
        // user info.
        badgeManager.update(Badge("notification_center", userInfo.getNotificationsUnread()), false)
        checkPendingDialogs()
    }

    private fun loadBuddyProfileStatus() {
        // Runs only when a visible menu module is named buddy_profile.
        if (menuConfig.getVisibleMenuModulesFromConfig().any { it.name() == "buddy_profile" }) {
            buddyRepository.fetchBuddyProfile { response ->
                if (response.error == null && response.rawResponse().code() != 204) {
                    buddyRepository.markBuddyProfileSendToApi()
                } else {
                    buddyRepository.clearBuddyProfilePendingSend()
                }
            }
        }
    }

    private fun observeFeatureHighlights() {
        featureHighlightRepository.observe { highlights ->
            handleFeatureHighlights(highlights)
        }
    }

    private fun handleFeatureHighlights(highlights: List<FeatureHighlight>) {
        // An empty list does nothing. On first launch the highlights are shown on the WhatsNew
        // screen, once: the launch is then no longer the first. Otherwise their ids are only
        // stored, and duplicate ids collapse in the set.
        if (!highlights.isEmpty()) {
            val isFirstLaunch = featureHighlightRepository.isFirstLaunch()
            if (isFirstLaunch) {
                navigate(
                    R.id.WhatsNew,
                    false,
                    "FEATURE_HIGHLIGHTS",
                    ArrayList(highlights)
                )
                apiRepository.markAppUsedOnce()
            } else {
                // Ids are stored as strings in a set, so repeated ids are kept once.
                val highlightIds = highlights.map { it.id.toString() }
                featureHighlightRepository.storeHighlightIds(highlightIds.toSet())
            }
        }
    }

    private fun checkOpenBetaDialog() {
        // compile-time build variant check
        if ("release" == "openbeta" && !SharedPreferencesLocalStorage.getInstance().isOpenBetaDialogShown()) {
            showOpenBetaDialog()
            SharedPreferencesLocalStorage.getInstance().setOpenBetaDialogIsShown()
        } else if ("release" != "openbeta") {
            SharedPreferencesLocalStorage.getInstance().resetOpenBetaDialogIsShown()
        }
    }

    private fun observeStatusMessages() {
        // The same 2 is passed to storeCooldown in dismissStatusMessage. Since the callback runs
        // later, dialogShowing is set only then, so checkSurveys may already have started.
        messageRepository.loadStatusMessage(2) { message ->
            showStatusMessageDialog(message)
        }
    }

    private fun checkSurveys() {
        if (surveyRepository.isFeedbackVisible()) {
            // Every survey the loader hands back gets its own dialog, and each call to
            // getSurveyCounterText moves the counter one step.
            SurveyManager.loadOpenSurveys { survey ->
                if (survey.isRequired) {
                    showRequiredSurveyDialog(survey, getSurveyCounterText())
                } else {
                    showOptionalSurveyDialog(survey, getSurveyCounterText())
                }
            }
        }
    }

    private fun checkTimezoneChange() {
        // Shows the dialog only when the device zone differs and the school zone is not the same,
        // then resets the survey cache.
        if (TimeZoneUtils.isTimeZoneDifferent && !TimeZoneUtils.isSameTimeZoneAsSchool) {
            val schoolTimeZoneId = TimeZoneUtils.schoolTimeZoneId
            val deviceTimeZoneId = TimeZoneUtils.deviceTimeZoneId
            showTimezoneDialog(schoolTimeZoneId, deviceTimeZoneId)
            surveyRepository.resetCache()
        }
    }

    private fun showOpenBetaDialog() {
        dialogShowing = true
        val builder = ModalDialogBuilder()

        // The app name fills the title format, and the description format takes it twice.
        val dialogTitle = String.format(
            ResourcesUtil.getString(R.string.dialog_open_beta_title),
            ResourcesUtil.getString(R.string.app_name)
        )

        builder.setTitle(dialogTitle)
        builder.setDescription(
            ResourcesUtil.getFormattedString(
                R.string.dialog_open_beta_description,
                ResourcesUtil.getString(R.string.app_name),
                ResourcesUtil.getString(R.string.app_name)
            )
        )
        builder.setPositiveButton(R.string.dialog_ok)
        builder.setPositiveAction { onDialogClosed() }
        builder.setCancelable(false)
        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    private fun showRequiredSurveyDialog(survey: Survey, subtitle: String) {
        dialogShowing = true
        val builder = ModalDialogBuilder()
        // Required surveys get the required-feedback label in front of their popup title.
        builder.setTitle("${ResourcesUtil.getString(R.string.dialog_feedback_required)} ${survey.popupTitle}")
        builder.setSubtitle(subtitle)
        builder.setDescription(survey.popupDescription)
        // The background comes from the dark-mode config while dark mode is active and from the
        // custom header color otherwise.
        builder.setBackgroundColor(if (DarkModeUtils.isDarkModeActive) darkColorStyle.getDialogBackgroundColor() else colorStyle.customHeaderBackgroundColor)
        builder.setIconRes(R.drawable.ic_notification_bell)
        // Not cancelable and with a single button, this dialog can only be left by opening the
        // survey.
        builder.setCancelable(false)
        builder.setNegativeButton(R.string.dialog_feedback_ok)
        builder.setNegativeAction { openSurvey(survey) }
        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    private fun showStatusMessageDialog(message: StatusMessage) {
        dialogShowing = true
        val builder = ModalDialogBuilder()
        builder.setTitle(message.title)
        builder.setDescription(message.description)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.dialog_ok)
        // The negative button stores a cooldown before closing, and the positive one only closes.
        builder.setNegativeButton(R.string.status_message_dont_show_again_button)
        builder.setPositiveAction { onDialogClosed() }
        builder.setNegativeAction { dismissStatusMessage(message) }
        navigate(R.id.StatusMessage, false, "modal_dialog", builder)
    }

    private fun showOptionalSurveyDialog(survey: Survey, subtitle: String) {
        dialogShowing = true
        val builder = ModalDialogBuilder()
        builder.setTitle(survey.popupTitle)
        builder.setSubtitle(subtitle)
        builder.setDescription(survey.popupDescription)
        builder.setBackgroundColor(if (DarkModeUtils.isDarkModeActive) darkColorStyle.getDialogBackgroundColor() else colorStyle.customHeaderBackgroundColor)
        builder.setIconRes(R.drawable.ic_notification_bell)
        builder.setCancelable(false)
        // Three choices: yes opens the survey, later skips it and emits it, and no rejects it.
        builder.setNeutralEnabled(true)
        builder.setPositiveButton(R.string.dialog_feedback_yes)
        builder.setPositiveAction { openSurvey(survey) }
        builder.setNeutralText(R.string.dialog_feedback_later)
        builder.setNeutralAction { skipSurvey(survey) }
        builder.setNegativeButton(R.string.dialog_feedback_no)
        builder.setNegativeAction { rejectSurvey(survey) }
        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    private fun showTimezoneDialog(schoolTimeZone: String, deviceTimeZone: String) {
        dialogShowing = true
        val builder = ModalDialogBuilder()
        builder.setTitle(R.string.dialog_timezone_title)
        builder.setDescription(
            ResourcesUtil.getFormattedString(
                R.string.dialog_timezone_message,
                deviceTimeZone,
                schoolTimeZone
            )
        )
        builder.setPositiveButton(R.string.dialog_ok)
        builder.setPositiveAction { onDialogClosed() }
        builder.setCancelable(false)
        navigate(R.id.ModalDialog, false, "modal_dialog", builder)
    }

    private fun checkPendingDialogs() {
        // Each check runs only if no earlier step set dialogShowing. The open beta and timezone
        // checks set it at once, while the status message and survey dialogs set it only inside
        // their callbacks.
        if (!dialogShowing) checkOpenBetaDialog()
        if (!dialogShowing) checkTimezoneChange()
        if (!dialogShowing) observeStatusMessages()
        if (!dialogShowing) checkSurveys()
    }

    private fun fetchBackendVersion() {
        apiRepository.fetchBackendVersion { response ->
            if (response.error == null && response.data != null) {
                apiRepository.saveBackendVersion(response.data)
            }
        }
    }

    private fun fetchUserInfo() {
        apiRepository.fetchUserInfo { response ->
            if (response.error == null && response.data != null) {
                onUserInfoLoaded(response)
            } else if (response.error != null && response.error.code == 401) {
                onLogoutConfirmed()
            }
        }
    }

    private fun getSurveyCounterText(): String {
        // With 3 active surveys the calls return the subtitle with 1 of 3, then 2 of 3, then 3 of
        // 3, and the index goes 2, 3 and back to 1. With a count of 0 or 1 the result is empty and
        // the index stays 1.
        if (surveyIndex == 1) {
            surveyCount = SurveyManager.getActiveSurveys().size
        }
        return if (surveyCount > 1) {
            String.format(
                ResourcesUtil.getString(R.string.dialog_feedback_subtitle),
                surveyIndex,
                surveyCount
            ).also {
                surveyIndex = if (surveyIndex < surveyCount) surveyIndex + 1 else 1
            }
        } else ""
    }

    private fun dismissStatusMessage(message: StatusMessage) {
        messageRepository.storeCooldown(
            message,
            2
        )
        onDialogClosed()
    }

    private fun openSurvey(survey: Survey) {
        navigate(R.id.Survey, false, "survey_id", survey.id)
        // dialogShowing is cleared after the medium animation time and checkPendingDialogs is not
        // called, so remaining checks wait for a later onDialogClosed.
        Handler(Looper.getMainLooper()).postDelayed(
            { dialogShowing = false },
            ResourcesUtil.getInteger(android.R.integer.config_mediumAnimTime)
                .toLong()
        )
    }

    private fun skipSurvey(survey: Survey) {
        // The skipped survey is emitted before its state becomes SKIPPED and the chain moves on.
        skippedSurveys.setValue(survey)
        SurveyManager.updateState(survey, SurveyState.SKIPPED)
        onDialogClosed()
    }

    private fun rejectSurvey(survey: Survey) {
        SurveyManager.updateState(survey, SurveyState.REJECTED)
        onDialogClosed()
    }

    private fun onDialogClosed() {
        // Clearing the flag before re-running the chain lets the next pending check show its
        // dialog.
        dialogShowing = false
        checkPendingDialogs()
    }

    fun onMenuItemSelected(item: MenuItem, isLoggedIn: Boolean) {
        val menuItemId = item.itemId
        val configProviderWebMail = ConfigProviderWebMail()
        // Items with a real id navigate directly. Items without one are matched by title, and only
        // the web mail title opens a custom tab, so any other title does nothing.
        if (menuItemId != Menu.NONE) {
            navigate(menuItemId, isLoggedIn)
        } else {
            when (item.title) {
                ResourcesUtil.getString(R.string.menu_web_mail) -> CommonIntentsUtils.openWebsiteInCustomTab(
                    configProviderWebMail.webMailUrl()
                )
            }
        }
    }
}
