/*
 * Starts external activities for common actions: dialing, email, maps, web pages, sharing and this
 * app's settings page. It uses the context inherited from AppContextBase and the resources from
 * ResourcesUtil. Every launch except the custom-tab path goes through startIntentIfResolvable,
 * which drops any intent that no installed activity can handle. A null or empty phone number,
 * email or address is reported to CrashReporter, and an invalid URL is ignored, so none of these
 * throw to the caller.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.URLUtil
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.navigation.ActivityNavigator
import com.velsazo.mijnstucommapp.config.ConfigProviderColors
import com.velsazo.rocwestbrabant.R

object CommonIntentsUtils: AppContextBase() {

    /**
     * Goes through openWebsiteInCustomTab, so nothing opens if ShareUtils.getGooglePlayUrl()
     * returns an invalid URL.
     */
    @JvmStatic
    fun openHomePage() = openWebsiteInCustomTab(ShareUtils.getGooglePlayUrl())


    @JvmStatic
    fun dialPhoneNumber(phoneNumber: String?) {
        // A null or empty number is only reported, with a NullPointerException built for the log,
        // and is never thrown.
        if(phoneNumber.isNullOrEmpty()) {
            val errorMessage = "commonIntentsUtils _openPhoneDialer: Couldn't call phoneNumber since phoneNumber is null or empty!"

            CrashReporter.logError(errorMessage, NullPointerException(errorMessage))
        } else {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and needs no
            // CALL_PHONE permission, unlike ACTION_CALL.
            callIntent.data = Uri.parse("tel:$phoneNumber")

            startIntentIfResolvable(callIntent)
        }
    }


    @JvmStatic
    fun openWebsiteInCustomTab(websiteUrl: String?) {
        // URLUtil.isValidUrl returns false for null, so a null or malformed URL returns without
        // any feedback.
        if(!URLUtil.isValidUrl(websiteUrl))
            return

        val builder = CustomTabsIntent.Builder()
        val context = ResourcesUtil.context

        builder.apply {
            setShowTitle(true)
            // The toolbar colour comes from ConfigProviderColors, so the tab matches the app's
            // configured header colour.
            setToolbarColor(ConfigProviderColors().customHeaderBackgroundColor)
            setStartAnimations(context, R.anim.enter_anim_master_detail_fade_in, R.anim.exit_anim_master_detail_fade_out)
            setExitAnimations(context, R.anim.pop_enter_anim_master_detail_fade_in, R.anim.pop_exit_anim_master_detail_fade_out)
            setUrlBarHidingEnabled(true)
        }

        val customTabsIntent = builder.build()
        // The flag lets the launch work when the context is not an Activity, where Android
        // otherwise refuses to start a new activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // This launch skips the resolvability check, so a device without a browser raises
            // ActivityNotFoundException. That exception is logged and shown to the user as a
            // toast.
            customTabsIntent.launchUrl(context, Uri.parse(websiteUrl))

        } catch(ex: ActivityNotFoundException) {
            val errorMessage = "commonIntentsUtils _openWebsiteInChromeCustomTab() - ${ex.message} when opening: $websiteUrl"

            CrashReporter.logError(errorMessage, ActivityNotFoundException(errorMessage))
            Toast.makeText(context, R.string.no_browser_available, Toast.LENGTH_SHORT).show()
        }
    }


    @JvmStatic
    fun openWebsiteInExternalBrowser(websiteUrl: String?) {
        if(!URLUtil.isValidUrl(websiteUrl))
            return

        // ACTION_VIEW lets the system pick a browser, or an app registered for that URL.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(websiteUrl)
        }

        try {
            startIntentIfResolvable(intent)

        } catch(ex: ActivityNotFoundException) {
            val errorMessage = "commonIntentsUtils openWebsiteInExternalBrowser() - ${ex.message} when opening: $websiteUrl"

            CrashReporter.logError(errorMessage, ActivityNotFoundException((errorMessage)))
            Toast.makeText(context, R.string.no_browser_or_app_available, Toast.LENGTH_SHORT).show()
        }
    }


    @JvmStatic
    fun sendEmail(emailAddress: String?) {
        if(emailAddress.isNullOrEmpty()) {
            val errorMessage = "commonIntentsUtils _sendEmail: Couldn't send email since address is null or empty!"

            CrashReporter.logError(errorMessage, NullPointerException(errorMessage))
        } else {
            val intent = Intent(Intent.ACTION_SENDTO)
            // ACTION_SENDTO with a mailto: URI limits the handlers to apps that send email.
            intent.data = Uri.parse("mailto:$emailAddress")

            startIntentIfResolvable(intent)
        }
    }


    /**
     * Opens this app's page in the system settings, where its permissions are granted.
     */
    @JvmStatic
    fun openAppSettings() {
        // The package: scheme points the settings screen at this app's own details page.
        startIntentIfResolvable(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    }


    @JvmStatic
    fun shareApp() {
        val uri = ShareUtils.createPublicLauncherIconUri()
        val androidSection = ResourcesUtil.getString(R.string.share_content_android_section_header).trimIndent()

        // If getAndroidStoreUrl() is null or empty, this part is just the Google Play URL.
        // Otherwise it joins the Android store URL, the iOS header string and the iOS store URL.
        val iosSection = ShareUtils.getAndroidStoreUrl().isNullOrEmpty().let {
            if(it)
                ShareUtils.getGooglePlayUrl()
            else (ShareUtils.getAndroidStoreUrl() + ResourcesUtil.getString(R.string.share_content_ios_section_header) + ShareUtils.getIosStoreUrl()).trimIndent()
        }

        // trimIndent strips the indentation shared by the combined lines of the resource strings.
        val message = (ResourcesUtil.getString(R.string.share_app_text) + androidSection + iosSection).trimIndent()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, message)
            putExtra(Intent.EXTRA_STREAM, uri)
            // The launcher icon URI travels as EXTRA_STREAM, and this flag grants the receiving
            // app read access to it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The wildcard type allows targets that accept both the text and the attached stream.
            type = "*/*"
        }

        // The chooser shows the app picker on every share instead of reusing a default target.
        val chooserIntent = Intent.createChooser(shareIntent, ResourcesUtil.getString(R.string.share_via))

        startIntentIfResolvable(chooserIntent)
    }


    @JvmStatic
    fun shareText(title: String, subTitle: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND

            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, ShareUtils.buildShareText(title, subTitle))
        }

        val shareIntent = Intent.createChooser(sendIntent, ResourcesUtil.getString(R.string.share_via))
        startIntentIfResolvable(shareIntent)
    }


    @JvmStatic
    fun showAddressOnMap(address: String?) {
        if(address.isNullOrEmpty()) {
            val errorMessage = "commonIntentsUtils _showAddressOnMap: Couldn't show address on google maps since address is null or empty!"

            CrashReporter.logError(errorMessage, NullPointerException(errorMessage))
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            // geo:0,0?q= asks the maps app to search for the query, and Uri.encode escapes spaces
            // and commas in the address.
            intent.data = Uri.parse("geo:0,0?q=" + Uri.encode(address))

            // Restrict the intent to the Google Maps app
            intent.setPackage("com.google.android.apps.maps")
            // If Google Maps is not installed, the restricted intent resolves to nothing and is
            // dropped without feedback.
            startIntentIfResolvable(intent)
        }
    }


    @JvmStatic
    fun startIntentIfResolvable(intent: Intent?) {
        // resolveActivity returns null when no installed activity matches, and a null intent also
        // fails this check, so both are ignored.
        if(intent?.resolveActivity(context.packageManager) != null) {
            val activityNavigator = ActivityNavigator(context)
            // Starts the intent through an ActivityNavigator destination built around it, passing
            // no arguments, nav options or extras.
            activityNavigator.navigate(activityNavigator.createDestination().setIntent(intent), null, null, null)
        }
    }
}
