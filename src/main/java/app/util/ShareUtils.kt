package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.velsazo.mijnstucommapp.config.ConfigProviderSettings
import com.velsazo.rocwestbrabant.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/*
 * Class for handling sharing
 */
object ShareUtils : AppContextBase() {

    /**
     * Must equal the authority of a FileProvider declared in the manifest; otherwise getUriForFile
     * throws IllegalArgumentException.
     */
    private val authority: String = context.packageName + ".utils.provider"

    /*
     * Writes the app's launcher icon as a png to the app's external file directory and creates a public Uri for it.
     *
     * return a public Uri in a FileProvider format for the app's icon
     */
    fun createPublicLauncherIconUri(): Uri {
        // Convert the app's launcher icon to a bitmap
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)

        // Add the app's launcher icon to the app's folder in the external storage.
        val iconFileName = "/acme_launcher_icon.png"
        // Every call writes to the same file name, so the previous icon is overwritten rather than
        // a new file being added.
        val iconPath =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + iconFileName
        val file = File(iconPath)
        try {
            val stream: OutputStream = FileOutputStream(file)
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            // A write failure is only reported; the method still goes on to return a Uri for the
            // same path.
            val message = "shareUtils" +
                    "createPublicLauncherIconUri: Issue creating a Bitmap for the share functionality. " +
                    "Exception = " + e
            CrashReporter.logError(
                message,
                Exception(message)
            )
        }

        // Generate a public Uri from the FileProvider
        return FileProvider.getUriForFile(context, authority, file)
    }

    /*
     * Get the text to share when sharing a news article
     */
    fun buildShareText(title: String, subTitle: String): String {
        val newsText = resources.getString(R.string.share_news_item)
        // The share_news_item format takes four arguments in this order: the app name, the title
        // and subtitle joined by a space, the Android store URL and the iOS store URL.
        return String.format(
            newsText,
            resources.getString(R.string.app_name),
            "$title $subTitle",
            getAndroidStoreUrl(),
            getIosStoreUrl()
        )
    }

    /*
     * Returns the Google Play store url of this app
     */
    fun getAndroidStoreUrl(): String {
        return ConfigProviderSettings().urlStoreAndroid()
    }

    /*
     * Returns the Google Play store url option
     */
    fun getGooglePlayUrl(): String {
        val urlString = ResourcesUtil.getString(R.string.google_play_url)
        val googlePlayUrl = String.format(
            urlString,
            PackageInfoUtils.packageName
        )
        return Uri.parse(googlePlayUrl).toString()
    }

    /*
     * Returns the Apple store url of this app
     */
    fun getIosStoreUrl(): String {
        return ConfigProviderSettings().urlStoreIOS()
    }
}
