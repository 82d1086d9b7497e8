/*
 * Turns the "login" config module's string settings into the values that a login request and the
 * login screen need. Most getters are plain visibility-checked lookups. Some replace an empty
 * value with a fixed default, and the login type and the three colour getters fall back to LDAP or
 * 0 on unusable input. Only the type lookup reports its failure, through the injected CrashLogger.
 */
package com.velsazo.mijnstucommapp.config

import android.graphics.Color
import app.util.CrashLogger
import com.velsazo.mijnstucommapp.controller.screens.login.LoginType

/**
 * With no handler given, the default takes ConfigHandler.getInstance(), and the !! throws
 * NullPointerException if that returns null, so the shared handler must exist first.
 */
class ConfigProviderLogin(private var logging: CrashLogger, configHandler: ConfigHandler = ConfigHandler.getInstance()!!) : BaseConfigProvider(configHandler) {
    override fun moduleName(): String = "login"

    /**
     * Created once per provider instance, so repeated getLoginState calls on one instance return
     * the same fallback, while a new provider gets a new value.
     */
    private val randomState = java.util.UUID.randomUUID().toString()

    fun getLoginEndpoint(): String = getStringWithVisibilityCheck("endpoint")

    fun getLoginRedirectURI(): String = getStringWithVisibilityCheck("redirect_URI")

    fun getLoginClientId(): String {
        val clientId = getStringWithVisibilityCheck("client_id")
        // Empty config values for client id, response type and scope fall back to fixed defaults;
        // an empty state falls back to this provider's random one.
        return if (clientId.isNotEmpty()) clientId else "app.example"
    }

    fun getLoginResponseType(): String {
        val responseType = getStringWithVisibilityCheck("response_type")
        return if (responseType.isNotEmpty()) responseType else "token id_token"
    }

    fun getLoginResponseMode(): String = getStringWithVisibilityCheck("response_mode")

    fun getLoginState(): String {
        val state = getStringWithVisibilityCheck("state")
        return if (state.isNotEmpty()) state else randomState
    }

    fun getLoginLoginHint(): String = getStringWithVisibilityCheck("login_hint")

    fun getLoginScope(): String {
        val scope = getStringWithVisibilityCheck("scope")
        return if (scope.isNotEmpty()) scope else "query"
    }

    /**
     * The value is upper-cased before valueOf, so "ldap" resolves to LDAP. A name that matches no
     * LoginType makes valueOf throw, and that error is logged and answered with LDAP.
     */
    fun getLoginType(): LoginType {
        val loginTypeString = getStringWithVisibilityCheck("type")
        return try {
            if (loginTypeString.isNotEmpty()) LoginType.valueOf(loginTypeString.uppercase()) else LoginType.LDAP // Resolve to LDAP if not present.
        } catch (e: IllegalArgumentException) {
            logging.logError("${baseConfigTag}_getLoginType() - no loginType found for loginTypeString: $loginTypeString", Throwable(e))
            LoginType.LDAP
        }
    }

    /**
     * Splits on commas without trimming: "a,b" gives [a, b], "a, b" keeps a leading space in " b",
     * and an empty setting gives one empty string.
     */
    fun getLoginExtraScopesToConsent(): MutableList<String> {
        val extraScopes = getStringWithVisibilityCheck("extra_scopes_to_consent")
        return extraScopes.split(",").toMutableList()
    }

    fun getLoginUseSessionEndpoint(): Boolean  = getBooleanWithVisibilityCheck("use_session_endpoint")

    /**
     * Catching the IllegalArgumentException from Color.parseColor makes unreadable values come
     * back as 0, the same as empty ones.
     */
    fun getLoginAsStudentToggleColor(): Int {
        val colorString = getStringWithVisibilityCheck("login_as_student_toggle_color")
        return when {
            colorString.isNotEmpty() -> {
                try {
                    Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                    0
                }
            }
            else -> 0
        }
    }

    fun getLoginAsExternalToggleColor(): Int {
        val colorString = getStringWithVisibilityCheck("login_as_external_toggle_color")
        return when {
            colorString.isNotEmpty() -> {
                try {
                    Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                    0
                }
            }
            else -> 0
        }
    }

    fun getLoginButtonColor(): Int {
        val colorString = getStringWithVisibilityCheck("button_color")
        return when {
            colorString.isNotEmpty() -> {
                try {
                    Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                    0
                }
            }
            else -> 0
        }
    }
}
