/*
 * Wraps account network calls and the shared-preferences store in one repository. Login methods
 * build a Basic or Bearer Authorization header, pass the call and a fresh MutableLiveData to
 * loadInto, and return that LiveData. Save methods copy fields from a Login or UserInfo response
 * into SharedPreferencesLocalStorage, and stored values then steer later calls, such as loginType
 * choosing how device request models are built. Device registration is fire-and-forget:
 * updateDeviceToken picks update or register, and the response lands in onDeviceTokenResponse,
 * which stores the returned device id.
 */
package app.repository

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.velsazo.mijnstucommapp.controller.screens.login.UserType
import com.velsazo.mijnstucommapp.models.authentication.BackendVersion
import com.velsazo.mijnstucommapp.models.authentication.Login
import com.velsazo.mijnstucommapp.models.authentication.UserInfo
import com.velsazo.mijnstucommapp.models.device.Device
import com.velsazo.mijnstucommapp.models.requestmodels.DeviceRequestModel
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R
import app.network.NetworkCallback
import app.network.NetworkResponse
import org.joda.time.Duration
import app.resource.Resource
import app.util.CrashReporter
import app.util.DateTimeUtils
import app.util.ResourcesUtil
import java.nio.charset.StandardCharsets

class AccountRepository : BaseRepository() {

    /**
     * Custom getter, so each access builds a new callback; every device update or register request
     * sends its response to onDeviceTokenResponse.
     */
    private val createDeviceCallback: NetworkCallback<Device>
        private get() {
            return NetworkCallback { networkResponse -> onDeviceTokenResponse(networkResponse) }
        }

    /**
     * Evaluated on every access rather than cached, so it reflects whatever the store holds at the
     * moment a device request model is built.
     */
    private val loginType: UserType
        private get() = if (SharedPreferencesLocalStorage.getInstance().isNotParent) {
            UserType.STUDENT
        } else {
            UserType.EXTERNAL_USER
        }

    fun shouldShowDeprecatedOverlay(): Boolean {
        return SharedPreferencesLocalStorage.getInstance().hasNotShownDeprecatedOverlay()
    }

    /**
     * Logged in means the stored access token has at least one character.
     */
    val isLoggedIn: Boolean
        get() = SharedPreferencesLocalStorage.getInstance().accessToken.length > 0

    fun markAppUsedOnce() {
        SharedPreferencesLocalStorage.getInstance().onAppIsUsedOnce()
    }

    fun markDeprecatedOverlayShown() {
        SharedPreferencesLocalStorage.getInstance().setHasShownDeprecatedOverlay()
    }

    /**
     * Returns true when no student logout time is stored. Otherwise the seconds elapsed since that
     * logout must strictly exceed the configured cooldown: with a cooldown of 300, a logout 300
     * seconds ago still returns false and one 301 seconds ago returns true.
     */
    fun hasStudentCooldownExpired(): Boolean {
        val studentLogoutTime = SharedPreferencesLocalStorage.getInstance().studentLogoutTime
                ?: return true
        val duration = Duration(studentLogoutTime, DateTimeUtils.now())
        val cooldownSeconds = ResourcesUtil.getInteger(R.integer.login_as_external_after_student_login_cool_down_duration_seconds)
        return duration.standardSeconds > cooldownSeconds
    }

    val accessToken: String
        get() = SharedPreferencesLocalStorage.getInstance().accessToken

    fun saveAccessToken(accessToken: String) {
        SharedPreferencesLocalStorage.getInstance().storeAccessToken(accessToken)
    }

    fun clearAccessToken() {
        SharedPreferencesLocalStorage.getInstance().removeAccessToken()
    }

    /**
     * Joins username and password with a colon, then UTF-8 and Base64 encodes the result; NO_WRAP
     * keeps line breaks out of the header value. Example: user a and password b give Basic YTpi.
     */
    private fun basicAuthHeader(username: String, password: String): String {
        val auth = "$username:$password"
        val encodedAuth = auth.toByteArray(StandardCharsets.UTF_8)
        return "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP)
    }

    private fun bearerHeader(token: String): String {
        return "Bearer $token"
    }

    /**
     * Always uses the loginExternal endpoint, whatever the stored user type.
     */
    fun loginWithCredentials(username: String, password: String): MutableLiveData<Resource<Login>> {
        val basicAuth = basicAuthHeader(username, password)
        val liveData = MutableLiveData<Resource<Login>>()
        loadInto(getExplorerApi().loginExternal(basicAuth), liveData)
        return liveData
    }

    /**
     * External logins open a session and send a device request model built from the stored
     * loginType, not from isExternal; other logins call login with the header only.
     */
    fun loginWithCredentialsForType(username: String, password: String, isExternal: Boolean): MutableLiveData<Resource<Login>> {
        val basicAuth = basicAuthHeader(username, password)
        val liveData = MutableLiveData<Resource<Login>>()
        val call = if (isExternal) getExplorerApi().createSession(basicAuth, createDeviceRequestModel(loginType)) else getExplorerApi().login(basicAuth)
        loadInto(call, liveData)
        return liveData
    }

    /**
     * Same routing as loginWithCredentialsForType, but authenticates with a Bearer header around
     * an existing token.
     */
    fun loginWithToken(token: String, isExternal: Boolean): MutableLiveData<Resource<Login>> {
        val bearer = bearerHeader(token)
        val liveData = MutableLiveData<Resource<Login>>()
        val call = if (isExternal) getExplorerApi().createSession(bearer, createDeviceRequestModel(loginType)) else getExplorerApi().login(bearer)
        loadInto(call, liveData)
        return liveData
    }

    /**
     * Only external users get the parent flag set; for students the stored flag is left as it was.
     */
    fun saveLoginData(loginData: Login, loginType: UserType) {
        saveAccessToken(loginData.accessToken)
        if (loginType == UserType.EXTERNAL_USER) {
            SharedPreferencesLocalStorage.getInstance().storeIsParent(true)
        }
    }

    /**
     * Each read starts a new backend-version request and returns a fresh LiveData, so observers
     * should keep the instance they were given.
     */
    val backendVersion: MutableLiveData<Resource<BackendVersion>>
        get() {
            val liveData = MutableLiveData<Resource<BackendVersion>>()
            loadInto(getExplorerApi().getBackendVersion(), liveData)
            return liveData
        }

    fun saveBackendVersion(backendVersion: BackendVersion) {
        SharedPreferencesLocalStorage.getInstance().storeBackendVersion(backendVersion.version)
    }

    val userInfo: MutableLiveData<Resource<UserInfo>>
        get() {
            val liveData = MutableLiveData<Resource<UserInfo>>()
            loadInto(getExplorerApi().getUserInfo(), liveData)
            return liveData
        }

    fun saveUserInfo(userInfo: UserInfo) {
        // Flattens each tag into one entry per value as type=value, e.g. type grade with values 1
        // and 2 gives grade=1 and grade=2; null tags contribute nothing.
        val tags: List<String>? = userInfo.tags?.flatMap { tag -> tag.values.map { tagValue -> tag.type + "=" + tagValue } }
        val extraKeys = tags ?: emptyList()
        // Stored order is the role first, then the current visibility entries, then the tag
        // entries.
        val visibility = ArrayList<String>()
        visibility.add(userInfo.role)
        visibility.addAll(userInfo.currentVisibility)
        visibility.addAll(extraKeys)
        SharedPreferencesLocalStorage.getInstance().storeCurrentVisibility(visibility)

        // Trimmed only when present; a null student number is stored as null.
        val studentNumber = userInfo.studentNumber?.trim()
        SharedPreferencesLocalStorage.getInstance().storeStudentNumber(studentNumber)
        SharedPreferencesLocalStorage.getInstance().storeUsername(userInfo.username)
        SharedPreferencesLocalStorage.getInstance().storeIdToken(userInfo.idToken)
    }

    fun fetchBackendVersion(callback: NetworkCallback<BackendVersion>) {
        getExplorerApi().getBackendVersion().enqueue(callback)
    }

    fun fetchUserInfo(callback: NetworkCallback<UserInfo>) {
        getExplorerApi().getUserInfo().enqueue(callback)
    }

    /**
     * forceUpdate skips the device-id check and always sends an update; otherwise sendDeviceToken
     * chooses between update and register.
     */
    fun updateDeviceToken(forceUpdate: Boolean) {
        val deviceRequestModel = createDeviceRequestModel(loginType)
        if (forceUpdate) {
            updateDevice(deviceRequestModel)
        } else {
            sendDeviceToken()
        }
    }

    /**
     * With a stored device id the update endpoint is used, otherwise the register endpoint.
     */
    private fun sendDeviceToken() {
        if (SharedPreferencesLocalStorage.getInstance().userHasDeviceId()) {
            val deviceRequestModel = createDeviceRequestModel(loginType)
            updateDevice(deviceRequestModel)
        } else {
            val deviceRequestModel = createDeviceRequestModel(loginType)
            registerDevice(deviceRequestModel)
        }
    }

    private fun updateDevice(deviceRequest: DeviceRequestModel) {
        val call = getExplorerApi()?.updateCurrentDevice(deviceRequest)
        call?.enqueue(createDeviceCallback)
    }

    private fun registerDevice(deviceRequest: DeviceRequestModel) {
        val call = getExplorerApi()?.registerDevice(deviceRequest)
        call?.enqueue(createDeviceCallback)
    }

    /**
     * Only students send the stored device token in the request model.
     */
    private fun createDeviceRequestModel(loginType: UserType): DeviceRequestModel {
        return if (loginType == UserType.STUDENT) {
            val token = SharedPreferencesLocalStorage.getInstance().deviceToken
            DeviceRequestModel(token)
        } else {
            DeviceRequestModel("") // empty model for external users
        }
    }

    /**
     * A success with a body stores the returned device id. Errors go to CrashReporter with the
     * request URL, body and status code, except those with code -200, which are dropped; a
     * response with neither error nor data does nothing.
     */
    private fun onDeviceTokenResponse(networkResponse: NetworkResponse<Device>) {
        if (networkResponse.error == null && networkResponse.data != null) {
            SharedPreferencesLocalStorage.getInstance().storeDeviceId(networkResponse.data.id)
        } else if (networkResponse.error != null && networkResponse.error.code != -200) {
            CrashReporter.logError("$tag _onFailure: Can't add device  token, with URL: " + networkResponse.rawResponse()?.raw()?.request?.url
                    + ", body: " + networkResponse.rawResponse()?.raw()?.request?.body + " status code: " + networkResponse.error.code + ". ResponseString: " + networkResponse.error.description,
                    Exception(networkResponse.error.message))
        }
    }
}
