/*
 * Takes the second dot-separated segment of a JWT and decodes it as URL-safe Base64 into UTF-8
 * text.
 */
package app.util

import android.util.Base64

import java.nio.charset.StandardCharsets

object JwtDecoder: AppContextBase() {
    @JvmStatic
    fun decodeJwtPayload(jwtEncoded: String): String {
        val regexSplit = Regex("\\.")
        var parts = regexSplit.split(jwtEncoded, 0).toTypedArray()
        return decodeBase64(parts[1])
    }

    private fun decodeBase64(encodedString: String) = String(
        Base64.decode(encodedString, Base64.URL_SAFE),
        StandardCharsets.UTF_8)
}
