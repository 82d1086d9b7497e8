/*
 * Runs the app's passcode lock. Passcodes are stored and compared only as SHA-256 hex digests in
 * SharedPreferencesLocalStorage, alongside a lock flag, the time the app was left and a
 * fingerprint setting. Locking, unlocking and recording the left time do nothing while no passcode
 * is stored. shouldLockApp then needs a passcode, the lock flag and an expired reset period before
 * it reports that the app should lock.
 */
package app.util

import androidx.biometric.BiometricManager
import androidx.preference.PreferenceManager
import com.velsazo.mijnstucommapp.config.ConfigProviderSettingsMenu
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object PassCodeUtils: AppContextBase() {

    @JvmStatic
    fun comparePassCodes(passCode1: String, passCode2: String): Boolean = hashPassCode(passCode1) == hashPassCode(passCode2)


    /**
     * An empty string is what hasPassCode treats as no passcode.
     */
    @JvmStatic
    fun clearPassCode() = SharedPreferencesLocalStorage.getInstance().storePassCode("")


    @JvmStatic
    fun disableFingerPrint() = SharedPreferencesLocalStorage.getInstance().disableFingerPrint()


    @JvmStatic
    fun enableFingerPrint() = SharedPreferencesLocalStorage.getInstance().enableFingerPrint()


    // SHA-256 digest of the passcode as a lowercase hex string
    private fun hashPassCode(passCode: String): String {
        var passcodeHash = ""

        try {
            val instance = MessageDigest.getInstance("SHA-256")
            instance.update(passCode.toByteArray())
            val messageDigest = instance.digest()
            val hexString = StringBuilder()

            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF undoes the byte's sign extension, so byte -1 gives ff rather
                // than ffffffff. The loop below pads a single digit such as a to 0a.
                val hex = StringBuilder(Integer.toHexString(0xFF and aMessageDigest.toInt()))

                while (hex.length < 2)
                    hex.insert(0, "0")
                hexString.append(hex)
            }
            passcodeHash = hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            // If SHA-256 is unavailable, passcodeHash stays empty.
            CrashReporter.logError("passcodeUtilsTag_encode()", NoSuchAlgorithmException())

        }
        return passcodeHash
    }


    @JvmStatic
    fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(context)

        // BIOMETRIC_WEAK accepts any biometric class the device offers. Any status other than
        // success, such as no hardware or nothing enrolled, counts as unavailable.
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }


    @JvmStatic
    fun isFingerPrintEnabled(): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The stored preference counts only while biometrics remain available, so removing
        // enrolled fingerprints turns the feature off without changing the setting.
        return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_fingerprint), false) && isBiometricAvailable()
    }


    @JvmStatic
    fun shouldLockApp(): Boolean {
        // Creates the storage singleton from context if nothing has set it up yet, since the lines
        // below dereference it.
        if(SharedPreferencesLocalStorage.getInstance() == null)
            SharedPreferencesLocalStorage.setInstanceWithContext(context)

        return hasPassCode() && SharedPreferencesLocalStorage.getInstance().isLocked && isResetTimerExpired()
    }


    @JvmStatic
    fun checkPassCode(passCode: String): Boolean = hashPassCode(passCode) == SharedPreferencesLocalStorage.getInstance().passCode


    @JvmStatic
    fun hasPassCode(): Boolean = SharedPreferencesLocalStorage.getInstance().passCode.isNotEmpty()


    /**
     * Both branches return Unit, so the expression body has a single type.
     */
    @JvmStatic
    fun lockApp() = if(hasPassCode())  SharedPreferencesLocalStorage.getInstance().setLock(true) else Unit


    /**
     * The time is stored as the string form of nowUtc(), which isResetTimerExpired parses back
     * with DateTimeUtils.parseDateTime.
     */
    @JvmStatic
    fun saveAppLeftTime() = if(hasPassCode())  SharedPreferencesLocalStorage.getInstance().storeAppLeftTime(DateTimeUtils.nowUtc().toString()) else Unit


    @JvmStatic
    fun setPassCode(passCode: String) = SharedPreferencesLocalStorage.getInstance().storePassCode(hashPassCode(passCode))


    private fun isResetTimerExpired(): Boolean {
        val seconds = ConfigProviderSettingsMenu().secondsBeforeResetTimer
        val leftAtDatetime = DateTimeUtils.parseDateTime(SharedPreferencesLocalStorage.getInstance().appLeftTime)

        // With 300 seconds and the app left at 10:00:00, a check at 10:04:00 compares 09:59:00
        // with 10:00:00 and gives false. At 10:05:01 it gives true.
        return DateTimeUtils.nowUtc().minusSeconds(seconds).isAfter(leftAtDatetime)
    }


    @JvmStatic
    fun unlockApp() = if(hasPassCode()) SharedPreferencesLocalStorage.getInstance().setLock(false) else Unit
}
