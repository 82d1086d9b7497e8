package app.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.api.ApiService
import app.api.ConfigService
import app.api.ContactSyncService
import app.api.LoggingService
import app.api.SurveyApiService
import app.api.TerraApi
import app.network.NetworkCallAdapterFactory
import app.network.NetworkOptions
import app.network.cache.ResponseCache
import app.util.ConfigStrings
import com.google.gson.Gson
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

/**
 * Holds the REST clients. The explorer and logging clients use the explorer URL of the
 * config, the Terra and survey clients the Terra URL, and the config and contact sync clients
 * their own hosts. Responses are delivered on the main thread.
 */
class ClientApplicationHolder private constructor() {
    private var context: Context? = null

    lateinit var apiService: ApiService
        private set
    lateinit var terraApi: TerraApi
        private set
    lateinit var surveyApiService: SurveyApiService
        private set
    lateinit var configService: ConfigService
        private set
    lateinit var contactSyncService: ContactSyncService
        private set
    lateinit var loggingService: LoggingService
        private set
    lateinit var responseCache: ResponseCache
        private set

    fun isInitialized(): Boolean {
        return context != null
    }

    /**
     * Builds the clients again, so they use the URLs of the environment and config now stored.
     */
    fun reset() {
        build(context!!)
    }

    private fun build(context: Context) {
        this.context = context
        val okHttpClient = OkHttpClient()
        // Only the explorer host gets the access token. Calls that set their own Authorization
        // header (login, session) keep it; the others carry the stored token once there is one.
        val explorerHttpClient = okHttpClient.newBuilder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    val accessToken = SharedPreferencesLocalStorage.getInstance().accessToken
                    if (request.header("Authorization") == null && accessToken.isNotEmpty()) {
                        chain.proceed(request.newBuilder().header("Authorization", "Bearer $accessToken").build())
                    } else {
                        chain.proceed(request)
                    }
                }
                .build()
        // TimetableWizardItem names its own deserializer, so a plain Gson reads it.
        val gson = Gson()
        responseCache = ResponseCache(context.cacheDir, gson)
        val mainHandler = Handler(Looper.getMainLooper())
        val mainThreadExecutor = Executor { command -> mainHandler.post(command) }

        val explorer = createRetrofit(ConfigStrings.explorerUrl, explorerHttpClient, gson, mainThreadExecutor)
        val terra = createRetrofit(ConfigStrings.terraUrl, okHttpClient, gson, mainThreadExecutor)
        apiService = explorer.create(ApiService::class.java)
        loggingService = explorer.create(LoggingService::class.java)
        terraApi = terra.create(TerraApi::class.java)
        surveyApiService = terra.create(SurveyApiService::class.java)
        configService = createRetrofit(ConfigStrings.configUrl, okHttpClient, gson, mainThreadExecutor).create(ConfigService::class.java)
        contactSyncService = createRetrofit(ConfigStrings.activeCampaignUrl, okHttpClient, gson, mainThreadExecutor).create(ContactSyncService::class.java)
    }

    private fun createRetrofit(baseUrl: String, okHttpClient: OkHttpClient, gson: Gson, callbackExecutor: Executor): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(NetworkCallAdapterFactory(NetworkOptions(responseCache)))
                .callbackExecutor(callbackExecutor)
                .build()
    }

    companion object {
        private val instance = ClientApplicationHolder()

        @JvmStatic
        fun getInstance(): ClientApplicationHolder {
            return instance
        }

        @JvmStatic
        fun initialize(context: Context) {
            instance.build(context.applicationContext)
        }
    }
}
