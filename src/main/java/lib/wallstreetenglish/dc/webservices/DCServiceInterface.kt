/*
 * Declares the Retrofit HTTP endpoints for token login and renewal, user info, server time, class
 * validation, schedules, version checks, privacy policy, device info and log upload. Each method
 * returns an unexecuted Call, so nothing is sent until the caller executes or enqueues it.
 * Responses are parsed as Gson JsonObject, except the privacy-approval post, which returns no
 * body. Paths start with "/", so they resolve against the host root of the Retrofit base URL.
 */
package lib.wallstreetenglish.dc.webservices

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface DCServiceInterface {
    /**
     * With encoded = true, Retrofit does not percent-encode username, password or the client
     * values, so callers must pass text that is already form-safe.
     */
    @FormUrlEncoded
    @POST("/iamapi/api/connect/token")
    fun postJsonRequest(@Field(value = "username", encoded = true) username: String,
                        @Field(value = "password", encoded = true) password: String,
                        @Field(value = "clientId", encoded = true) clientId: String,
                        @Field(value = "clientSecret", encoded = true) clientSecret: String): Call<JsonObject>

    /**
     * These fields lack encoded = true, so Retrofit percent-encodes them, unlike the login call.
     */
    @FormUrlEncoded
    @POST("/iamapi/api/connect/renewtoken")
    fun refreshJsonRequest(@Field(value = "refreshToken") refreshToken: String,
                           @Field(value = "clientId") clientId: String,
                           @Field(value = "clientSecret") clientSecret: String): Call<JsonObject>

    /**
     * Declares no parameters or headers, so any authorization must be attached outside this
     * declaration.
     */
    @GET("/iamapi/api/connect/userinfo")
    fun userJsonRequest()  : Call<JsonObject>

    @GET("/api/data/validateTime")
    fun validateServerTime() : Call<JsonObject>

    @GET("/scheduledClass/{activityId}/Student/Url")
    fun updateIdamLoginToNse(@Path("activityId") activityId: String,
                             @Query("currentTime") currentTime: String): Call<JsonObject>

    @GET("/api/activity/{activityId}")
    fun login(@Path("activityId") activityId: String,
              @Query("currentTime") currentTime: String): Call<JsonObject>

    /**
     * The query string is fixed in the path template, so only userId varies per call.
     */
    @GET("/api/v2/users/{userId}/state?fields=privacyPolicyApprove")
    fun getState(@Path("userId") userId: String): Call<JsonObject>

    @GET("/policies/privacy_policy.json")
    fun getPrivacyPolicy(): Call<JsonObject>

    @GET("/api/auth/check")
    fun setDeviceType(@Query("activityId") activityId: String,
                      @Query("userId") userId: String,
                      @Query("currentTime") currentTime: String,
                      @Query("deviceType") deviceType: String): Call<JsonObject>

    @GET("/api/auth/validateUser")
    fun validateClass(@Query("activityId") activityId: String,
                      @Query("userId") userId: String,
                      @Query("currentTime") currentTime: String): Call<JsonObject>

    /**
     * Call<Void> discards any response body, so callers can act only on the HTTP status.
     */
    @FormUrlEncoded
    @POST("/api/students/{userId}/privacyPolicyApprove")
    fun postPrivacyPolicyUpdated(@Path("userId") userId: String,
                                 @Field(value = "privacyPolicyApprove", encoded = true) privacyPolicyApprove: Boolean): Call<Void>

    @GET("/api/mobile/fetchVersion/android/{version}")
    fun forceUpdate(@Path("version") version: String,
                    @Query("currentTime") currentTime: String): Call<JsonObject>

    @GET("/api/classes/upcomingClasses/{ssdsUserID}")
    fun schedule(@Path("ssdsUserID") ssdsUserID: String,
                 @Query("currentTime") currentTime: String): Call<JsonObject>

    /**
     * Sends a multipart form with the log body under "file" and the ids as separate parts, each
     * part serialized by the configured converter.
     */
    @Multipart
    @POST("/api/logger/uploadLogFile")
    fun uploadLogFilesToServer(@Part(value = "file") file: RequestBody,
                               @Part(value = "activityId") activityId: String,
                               @Part(value = "userId") userId: String): Call<JsonObject>

    @Headers("Content-Type: application/json")
    @POST("/api/collectDeviceInformation/{activity}")
    fun postDeviceInfo(@Path("activity") activity : String, @Body data : JsonObject) : Call<JsonObject>

    /**
     * Same path as uploadLogFilesToServer, but the caller builds the whole MultipartBody, so part
     * names and filenames are set outside this interface.
     */
    @POST("/api/logger/uploadLogFile")
    fun upload(@Body requestBody: MultipartBody): Call<JsonObject>

    @Headers("Content-Type: application/json")
    @POST("/api/token")
    fun enablexToken(@Body data : JsonObject) : Call<JsonObject>
}
