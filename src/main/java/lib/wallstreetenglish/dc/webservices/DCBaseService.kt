package lib.wallstreetenglish.dc.webservices

import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services: one adapter per host (APIconstants, read on every call so the
 * build flavour decides), with the auth headers each host takes. The DC host takes the stored
 * access token alone; the LS, SnB and user info hosts take "<token type> <access token>".
 * Callbacks run on the main thread, as the listeners update the screens.
 */
open class DCBaseService {

    private fun adapter(baseUrl: String, headers: Map<String, String?> = emptyMap()): DCServiceInterface {
        val client = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val builder = chain.request().newBuilder()
                for ((name, value) in headers) {
                    if (value != null) builder.header(name, value)
                }
                chain.proceed(builder.build())
            })
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DCServiceInterface::class.java)
    }

    private fun authorization(tokenType: String?, accessToken: String?): String? =
        if (accessToken == null) null else if (tokenType == null) accessToken else "$tokenType $accessToken"

    fun provideDCAdapter(): DCServiceInterface = adapter(APIconstants.SERVER_URL)

    fun provideDCAdapterWithAccessToken(accessToken: String?): DCServiceInterface =
        adapter(APIconstants.SERVER_URL, mapOf(AUTHORIZATION to accessToken))

    fun provideDCAdapterWithAccessTokenContentType(accessToken: String?, contentType: String): DCServiceInterface =
        adapter(APIconstants.SERVER_URL, mapOf(AUTHORIZATION to accessToken, "Content-Type" to contentType))

    fun provideFileUploadAdapter(accessToken: String?): DCServiceInterface =
        adapter(APIconstants.SERVER_URL, mapOf(AUTHORIZATION to accessToken))

    fun provideIdamAdapter(): DCServiceInterface = adapter(APIconstants.IDAM_URL)

    fun provideUserInfoAdapter(tokenType: String, accessToken: String): DCServiceInterface =
        adapter(APIconstants.IDAM_URL, mapOf(AUTHORIZATION to authorization(tokenType, accessToken)))

    fun providelsAdapter(tokenType: String?, accessToken: String?): DCServiceInterface =
        adapter(APIconstants.LS_URL, mapOf(AUTHORIZATION to authorization(tokenType, accessToken)))

    fun provideSnBAdapter(tokenType: String?, accessToken: String?): DCServiceInterface =
        adapter(APIconstants.SNB_URL, mapOf(AUTHORIZATION to authorization(tokenType, accessToken)))

    fun provideAssetAdapter(): DCServiceInterface = adapter(APIconstants.ASSET_URL)

    companion object {
        private const val AUTHORIZATION = "Authorization"
    }
}
