/*
 * Retrofit endpoint that posts one contact's details as a URL-encoded form; the query string in
 * the path picks the action and asks for JSON output.
 */
package app.api

import app.network.NetworkCall
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ContactSyncService {
    @FormUrlEncoded
    @POST("/admin/api.php?api_key=YOUR_API_KEY&api_action=contact_sync&api_output=json")
    fun syncContact(
            @Field("first_name") firstName: String,
            @Field("customer_acct_name") customerAcctName: String,
            @Field("phone") phone: String,
            @Field("tags") tags: String,
            @Field("email") email: String,
            @Field("last_name") lastname: String,
            @Field("field[%JOB_TITLE%,0]") jobTitle: String,
            @Field("field[%OPTIN%,0]") optIn: Boolean
    ): NetworkCall<Void>
}
