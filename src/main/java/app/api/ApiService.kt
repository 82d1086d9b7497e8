/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: each method names a verb and a
 * relative path, fills it from @Path, @Query, @Header, @Body and @Part arguments, and returns a
 * NetworkCall typed to the parsed response. Many GET reads also carry cache annotations, most of
 * them max age 7200 with stale age 300 and CacheOffline, while no method with another verb has
 * any. Bodies are often raw JsonObject or JsonElement values, so their field names are chosen by
 * the caller rather than by a model class.
 */
package app.api

import app.network.CacheMaxAge
import app.network.CacheOffline
import app.network.CacheStaleAge
import app.network.NetworkCall
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.velsazo.mijnstucommapp.models.absence.AbsenceReport
import com.velsazo.mijnstucommapp.models.attendance.Attendance
import com.velsazo.mijnstucommapp.models.authentication.BackendVersion
import com.velsazo.mijnstucommapp.models.authentication.Login
import com.velsazo.mijnstucommapp.models.authentication.UserInfo
import com.velsazo.mijnstucommapp.models.buddy.Buddy
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfile
import com.velsazo.mijnstucommapp.models.contacts.Contact
import com.velsazo.mijnstucommapp.models.content.DynamicContent
import com.velsazo.mijnstucommapp.models.device.Device
import com.velsazo.mijnstucommapp.models.event.Event
import com.velsazo.mijnstucommapp.models.examregistration.ExamRegistration
import com.velsazo.mijnstucommapp.models.examregistration.ExamRegistrationGroup
import com.velsazo.mijnstucommapp.models.external.ExternalDevice
import com.velsazo.mijnstucommapp.models.external.ExternalDeviceLoginDetails
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.mijnstucommapp.models.notifications.Notification
import com.velsazo.mijnstucommapp.models.notifications.NotificationSetting
import com.velsazo.mijnstucommapp.models.presenceregistration.BeaconId
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress
import com.velsazo.mijnstucommapp.models.requestmodels.DeviceRequestModel
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember
import com.velsazo.mijnstucommapp.models.student_support.Category
import com.velsazo.mijnstucommapp.models.student_support.Issue
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgramWrapper
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.mijnstucommapp.models.timetable.SearchResult
import com.velsazo.mijnstucommapp.models.timetable.Subscription
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent
import com.velsazo.mijnstucommapp.models.timetable.TimetableOption
import com.velsazo.mijnstucommapp.models.timetable.TimetableWizardItem
import com.velsazo.mijnstucommapp.models.user.LibraryCards
import com.velsazo.mijnstucommapp.models.user.StudentCard
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths here have no leading slash, so Retrofit appends them to the base URL's path; only the
 * talent paths start with a slash, so they resolve from the host root of the base URL.
 */
interface ApiService {
    /**
     * The common read set: max age 7200, stale age 300 and CacheOffline.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("attendance")
    fun getAttendance(): NetworkCall<Attendance>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("user/cards/library_card")
    fun getLibraryCards(): NetworkCall<LibraryCards>

    /**
     * The enabled flag goes in the query string as true or false, not in a body.
     */
    @PUT("user/device/notifications/{notificationTypeId}")
    fun updateNotificationSetting(@Path("notificationTypeId") notificationTypeId: Int, @Query("enabled") enabled: Boolean): NetworkCall<Void>

    /**
     * No cache annotation at all, unlike getMyBuddy, which sets max age 0.
     */
    @GET("buddy")
    fun getBuddies(): NetworkCall<List<Buddy>>

    /**
     * The subscription fields come from the caller's JsonObject; deleteSubscription later takes
     * the id as a string path segment.
     */
    @POST("timetable/subscriptions")
    fun addSubscription(@Body model: JsonObject): NetworkCall<Void>

    /**
     * The text fields are named parts. The image part has no name, so it must be a
     * MultipartBody.Part carrying its own Content-Disposition; a null image is left out.
     */
    @Multipart
    @POST("buddy/profile")
    fun createBuddyProfile(@Part("name") name: RequestBody, @Part("email") email: RequestBody,
                           @Part("telephone") phone: RequestBody, @Part("education") education: RequestBody,
                           @Part("hobbies") hobbies: RequestBody, @Part("comments") comments: RequestBody,
                           @Part image: MultipartBody.Part?): NetworkCall<BuddyProfile>

    /**
     * type is a non-null String, so the query is always sent; getExamRegistrations takes the same
     * query on the ungrouped path.
     */
    @GET("exam_registration/grouped")
    fun getExamRegistrationGroups(@Query("type") type: String): NetworkCall<List<ExamRegistrationGroup>>

    /**
     * CacheOffline without any max or stale age, as with getContacts, getSubscriptions and both
     * support reads.
     */
    @CacheOffline
    @GET("enrollment-progress")
    fun getEnrollmentProgress(): NetworkCall<List<EnrollmentProgress>>

    /**
     * The caller supplies the Authorization header on each call, as with login and loginExternal.
     */
    @POST("session")
    fun createSession(@Header("Authorization") auth: String, @Body deviceData: DeviceRequestModel): NetworkCall<Login>

    /**
     * Sends PATCH, not DELETE, to presence/{presence_id}.
     */
    @PATCH("presence/{presence_id}")
    fun deletePresence(@Path("presence_id") presenceId: String): NetworkCall<Void>

    /**
     * Pages through news by index and count; getNotifications and getEvents use the same two
     * queries.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("news")
    fun getNews(@Query("index") index: Int, @Query("count") count: Int): NetworkCall<List<News>>

    /**
     * Options are fetched by POST with a JSON body, and no cache annotation applies.
     */
    @POST("timetable/options")
    fun getTimetableOptions(@Body model: JsonObject): NetworkCall<ArrayList<TimetableOption>>

    /**
     * Returns the login details for the new external device; the list, update and delete calls use
     * the same user/external_access path.
     */
    @POST("user/external_access")
    fun createExternalAccess(@Body model: JsonObject): NetworkCall<ExternalDeviceLoginDetails>

    /**
     * The student card is read from the plain user path, while getUserInfo reads user/info and has
     * no cache annotation.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("user")
    fun getStudentCard(): NetworkCall<StudentCard>

    @CacheOffline
    @GET("contacts")
    fun getContacts(): NetworkCall<List<Contact>>

    @GET("user/device/notifications")
    fun getNotificationSettings(): NetworkCall<List<NotificationSetting>>

    /**
     * Returns a BeaconId; deletePresence takes a presence id as a string path segment.
     */
    @POST("presence")
    fun registerPresence(@Body model: JsonObject): NetworkCall<BeaconId>

    @POST("absence")
    fun reportAbsence(@Body absence: JsonObject): NetworkCall<Void>

    /**
     * The overview list of programmes; getStudyProgram fetches one programme by its examProgram
     * path segment, with the same cache settings.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("studyprogress")
    fun getStudyProgress(): NetworkCall<List<StudyProgress>>

    /**
     * The result is keyed by a day string. Both dates are passed as strings the caller has already
     * formatted.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("timetable/group-by-day")
    fun getTimetableGroupedByDay(@Query("start_date") startDate: String, @Query("end_date") endDate: String): NetworkCall<Map<String, List<TimetableEvent>>>

    /**
     * External devices use much shorter limits, 300 and 30, than the 7200 and 300 used by most
     * reads.
     */
    @CacheMaxAge(300)
    @CacheStaleAge(30)
    @CacheOffline
    @GET("user/external_access")
    fun getExternalDevices(): NetworkCall<ArrayList<ExternalDevice>>

    /**
     * Shares the timetable path with getTimetableEvents but sends end_date and limit instead of a
     * start date.
     */
    @CacheOffline
    @GET("timetable")
    fun getTimetableUntil(@Query("end_date") endDate: String, @Query("limit") limit: Int): NetworkCall<MutableList<TimetableEvent>>

    /**
     * GET, not POST, as are logout and both login calls.
     */
    @GET("user/logout/external")
    fun logoutExternal(): NetworkCall<Void>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("staffmembers")
    fun getStaffMembers(): NetworkCall<List<StaffMember>>

    /**
     * Retrofit URL-encodes the path value, so a slash inside examProgram becomes %2F instead of a
     * new path segment.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("studyprogress/{examProgram}")
    fun getStudyProgram(@Path("examProgram") examProgram: String): NetworkCall<StudyProgramWrapper>

    /**
     * No cache annotation, so each typed search goes out as its own request with the name as a
     * query.
     */
    @GET("classrooms/search")
    fun searchClassrooms(@Query("name") name: String): NetworkCall<List<RoomNameAndId>>

    /**
     * pageName may be null, and Retrofit then leaves the pageId query out of the URL.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("content/dynamic")
    fun getDynamicContent(@Query("pageId") pageName: String?): NetworkCall<List<DynamicContent>>

    @CacheOffline
    @GET("timetable/subscriptions")
    fun getSubscriptions(): NetworkCall<ArrayList<Subscription>>

    @CacheOffline
    @GET("support/issues")
    fun getSupportIssues(): NetworkCall<List<Issue>>

    /**
     * Fetched with POST and a JSON body like getTimetableOptions, so none of the cache annotations
     * apply.
     */
    @POST("timetable/wizard/step")
    fun getTimetableWizardSteps(@Body model: JsonObject): NetworkCall<ArrayList<TimetableWizardItem>>

    /**
     * registerDevice creates a device with POST; updateCurrentDevice sends the same
     * DeviceRequestModel with PUT to devices/current.
     */
    @POST("devices")
    fun registerDevice(@Body model: DeviceRequestModel): NetworkCall<Device>

    /**
     * getStudyResults and getRecentStudyResults share this path and differ only by the type or
     * limit query.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("studyresults")
    fun getStudyResults(@Query("type") type: String?): NetworkCall<List<Result>>

    @GET("version")
    fun getBackendVersion(): NetworkCall<BackendVersion>

    /**
     * The same JsonElement shape is sent to deleteExamRegistration, which uses DELETE with a body.
     */
    @POST("exam_registration")
    fun registerExamRegistration(@Body examRegistration: JsonElement): NetworkCall<Void>

    @GET("exam_registration")
    fun getExamRegistrations(@Query("type") type: String): NetworkCall<List<ExamRegistration>>

    /**
     * The caller builds the Authorization value; loginExternal takes it the same way on
     * login/external.
     */
    @GET("login")
    fun login(@Header("Authorization") auth: String): NetworkCall<Login>

    /**
     * Paged like getNews but with no cache annotation.
     */
    @GET("user/notifications")
    fun getNotifications(@Query("index") index: Int, @Query("count") count: Int): NetworkCall<List<Notification>>

    @DELETE("timetable/subscriptions/{subscriptionId}")
    fun deleteSubscription(@Path("subscriptionId") subscriptionId: String): NetworkCall<Void>

    /**
     * Updates one notification from a JSON body; updateNotifications covers the whole list and
     * sends no data.
     */
    @PUT("user/notifications/{notificationId}")
    fun updateNotification(@Path("notificationId") notificationId: Int, @Body updateNotification: JsonObject): NetworkCall<Void>

    @POST("buddy/connection")
    fun createBuddyConnection(@Body connectionInfo: JsonObject): NetworkCall<Void>

    /**
     * Same path as getStudyResults, but only limit is sent and no type.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("studyresults")
    fun getRecentStudyResults(@Query("limit") limit: Int): NetworkCall<List<Result>>

    @POST("buddy/report")
    fun reportBuddy(@Body report: JsonObject): NetworkCall<Void>

    @GET("logout")
    fun logout(): NetworkCall<Void>

    @DELETE("user/notifications/{notificationId}")
    fun deleteNotification(@Path("notificationId") id: Int): NetworkCall<Void>

    @HTTP(method = "DELETE", path = "exam_registration", hasBody = true)
    fun deleteExamRegistration(@Body examRegistration: JsonElement): NetworkCall<Void>

    @DELETE("user/external_access/{id}")
    fun deleteExternalAccess(@Path("id") id: Int): NetworkCall<Void>

    @GET("user/info")
    fun getUserInfo(): NetworkCall<UserInfo>

    @GET("login/external")
    fun loginExternal(@Header("Authorization") auth: String): NetworkCall<Login>

    /**
     * enabled is an Int query here, for example enabled=1, whereas updateNotificationSetting sends
     * a Boolean as true or false.
     */
    @PUT("timetable/subscriptions/{parentSubscriptionId}/children/{childSubscriptionId}")
    fun updateChildSubscription(@Path("parentSubscriptionId") parentSubscriptionId: String, @Path("childSubscriptionId") childSubscriptionId: String, @Query("enabled") enabled: Int): NetworkCall<Void>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("staffmembers/absence")
    fun getAbsentStaffMembers(): NetworkCall<List<StaffMember>>

    /**
     * No path value, query or body, so Retrofit sends the PUT with an empty request body.
     */
    @PUT("user/notifications")
    fun updateNotifications(): NetworkCall<Void>

    @CacheOffline
    @GET("support/categories")
    fun getSupportCategories(): NetworkCall<List<Category>>

    /**
     * Max age 0 and no offline annotation. Without a buddy the data is null, so callers must
     * handle null.
     */
    @CacheMaxAge(0)
    @GET("buddy/me")
    fun getMyBuddy(): NetworkCall<Buddy>

    @PUT("user/external_access/{id}")
    fun updateExternalAccess(@Path("id") id: Int, @Body updateExternalAccess: JsonObject): NetworkCall<Void>

    @PUT("devices/current")
    fun updateCurrentDevice(@Body model: DeviceRequestModel): NetworkCall<Device>

    /**
     * Text fields travel as named parts and category_id as a text part too; a null file part is
     * left out of the request.
     */
    @Multipart
    @POST("support/issues")
    fun createSupportIssue(@Part("title") title: RequestBody, @Part("description") message: RequestBody,
                           @Part("category_id") category: RequestBody, @Part file: MultipartBody.Part?): NetworkCall<Void>

    /**
     * Offline reads are allowed, and the profile may be null.
     */
    @CacheOffline
    @GET("buddy/profile")
    fun getBuddyProfile(): NetworkCall<BuddyProfile>

    /**
     * All three queries are non-null, so type, query and limit are always in the URL.
     */
    @GET("timetable/search")
    fun searchTimetable(@Query("type") type: String, @Query("query") searchQuery: String, @Query("limit") limit: Int): NetworkCall<ArrayList<SearchResult>>

    /**
     * The date is a string the caller formats; there is no cache annotation, so each day is
     * fetched again.
     */
    @GET("absence")
    fun getAbsenceReports(@Query("date") dateString: String): NetworkCall<MutableList<AbsenceReport>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("timetable")
    fun getTimetableEvents(@Query("start_date") startDate: String, @Query("end_date") endDate: String): NetworkCall<List<TimetableEvent>>

    /**
     * Paged by index and count, like getNews, with the common cache settings.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("events")
    fun getEvents(@Query("index") index: Int, @Query("count") count: Int): NetworkCall<ArrayList<Event>>

    /**
     * Like createBuddyProfile, plus an image_url part. A null image_url or image part is left
     * out.
     */
    @Multipart
    @PUT("buddy/profile")
    fun updateBuddyProfile(@Part("name") name: RequestBody, @Part("email") email: RequestBody,
                           @Part("telephone") phone: RequestBody, @Part("education") education: RequestBody,
                           @Part("hobbies") hobbies: RequestBody, @Part("comments") comments: RequestBody,
                           @Part("image_url") imageUrl: RequestBody?, @Part image: MultipartBody.Part?): NetworkCall<BuddyProfile>

    /**
     * The id goes in as a path segment under classrooms, the same prefix searchClassrooms uses.
     */
    @GET("classrooms/{id}")
    fun getLocationDetails(@Path("id") id: String): NetworkCall<LocationDetails>

    /**
     * answerId is nullable; when null Retrofit omits the answer_id query and only the step id is
     * sent.
     */
    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/steps/{stepId}")
    fun getStep(@Path("stepId") stepId: Int, @Query("answer_id") answerId: Int?): NetworkCall<Step>

    /**
     * saveTalentProfile and removeTalentProfile share one path and differ only by PUT with a body
     * and DELETE without one.
     */
    @PUT("/talent/profiles/{talentHash}")
    fun saveTalentProfile(@Path("talentHash") talentHash: String, @Body profile: JsonElement): NetworkCall<Void>

    @DELETE("/talent/profiles/{talentHash}")
    fun removeTalentProfile(@Path("talentHash") talentHash: String): NetworkCall<Void>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/profiles/{talentHash}/matches")
    fun getMatches(@Path("talentHash") talentHash: String): NetworkCall<List<Match>>

    @CacheMaxAge(7200)
    @CacheStaleAge(300)
    @CacheOffline
    @GET("/talent/profiles/{talentHash}/matches/{vacancyId}")
    fun getMatch(@Path("talentHash") talentHash: String, @Path("vacancyId") vacancyId: String?): NetworkCall<Match>

    /**
     * vacancyId is an Int here, while getMatch takes it as a String; the contact body is a
     * caller-built JsonElement.
     */
    @POST("/talent/profiles/{talentHash}/vacancies/{vacancyId}/contact")
    fun contactVacancy(@Path("talentHash") talentHash: String, @Path("vacancyId") vacancyId: Int, @Body contact: JsonElement): NetworkCall<Void>
}
