package com.velsazo.mijnstucommapp.controller.screens.login

import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.util.CrashLogger
import com.velsazo.mijnstucommapp.config.ConfigProviderLogin
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage

/**
 * The single sign-on web flow of the config's login module: its endpoint opens in a WebView with the client id,
 * redirect URI, response type and mode, scope, state and login hint. When the identity provider sends the browser to
 * the redirect URI, the access token it carries (fragment or query) is stored if the state matches, and the flow
 * ends; the login screen then logs in with the stored token as it resumes. Back ends the flow without one.
 */
class SSOActivity : AppCompatActivity() {

    private lateinit var config: ConfigProviderLogin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = ConfigProviderLogin(CrashLogger.instance)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = onRedirect(request.url)
        }
        setContentView(webView)
        webView.loadUrl(Uri.parse(config.getLoginEndpoint()).buildUpon()
            .appendQueryParameter("client_id", config.getLoginClientId())
            .appendQueryParameter("redirect_uri", config.getLoginRedirectURI())
            .appendQueryParameter("response_type", config.getLoginResponseType())
            .appendQueryParameter("response_mode", config.getLoginResponseMode())
            .appendQueryParameter("scope", config.getLoginScope())
            .appendQueryParameter("state", config.getLoginState())
            .appendQueryParameter("login_hint", config.getLoginLoginHint())
            .build().toString())
    }

    /** Ends the flow at the redirect URI, keeping its access token; other pages load in the view. */
    fun onRedirect(url: Uri): Boolean {
        if (!url.toString().startsWith(config.getLoginRedirectURI())) return false
        val answer = Uri.parse("?" + (url.encodedFragment ?: url.encodedQuery ?: ""))
        val token = answer.getQueryParameter("access_token")
        if (token != null && answer.getQueryParameter("state") == config.getLoginState()) {
            SharedPreferencesLocalStorage.getInstance().storeAccessToken(token)
        }
        finish()
        return true
    }
}
