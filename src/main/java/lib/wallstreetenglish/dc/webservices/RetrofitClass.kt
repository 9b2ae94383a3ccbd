/*
 * Wraps each backend call the app makes in a method that builds a Retrofit service from an adapter
 * factory inherited from DCBaseService, enqueues the call asynchronously and reports the result to
 * a WebServiceListener. Most methods first show the shared HandlingProgressDialog, and many read
 * the stored access token, and sometimes the token type, from the application's SharedPreference
 * instance; several also send currentTime, the epoch milliseconds as a string. Most replies and
 * failures pass through handleResponse and handleError, which hide the dialog and turn HTTP codes
 * or exceptions into listener.response or listener.error calls. One lazily created instance is
 * exposed through the companion object.
 */
package lib.wallstreetenglish.dc.webservices

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.util.Log

import com.google.gson.JsonObject
import com.squareup.picasso.RequestCreator

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Date

import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.SharedPreference

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RetrofitClass : DCBaseService() {
    private var sharedPreference: SharedPreference? = null

    /**
     * Shows the progress dialog first, because handleResponse and handleError hide it when the
     * call ends. Builds the adapter from the stored access token alone, without the token type. A
     * null activityId throws NullPointerException at the !! before anything is enqueued.
     */
    fun login(context: Context, activityId: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)

        Log.d(TAG, "request url: login ")
        Log.d(TAG, "Retrofit Sent request login" + currentTime)
        val service = provideDCAdapterWithAccessToken(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        // The timestamp is read fresh for this call. A clock at 1234567 ms sends "1234567".
        val call = service.login(activityId!!, currentTime)
        // call.request() builds the OkHttp request without sending it, so body, URL and headers
        // can be logged before enqueue. The first log prints the body object, not its content.
        Log.d(TAG, "request url :body" + call.request().body())
        Log.d(TAG, "request url :url" + call.request().url())
        Log.d(TAG, "request url :headers" + call.request().headers())
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // OkHttp stamps the send and receive times on the raw response. A request sent at
                // 1000 ms and answered at 1250 ms prints 250 ms. This timing is logged only and
                // never reaches the listener.
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for login " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Uses providelsAdapter, which takes both token type and access token. Unlike login, no
     * timestamp is sent. userId must not be null or the !! throws.
     */
    fun getState(context: Context, userId: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(
            TAG, "request url: getState " + ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).tokenType
        )
        val service = providelsAdapter(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).tokenType,
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.getState(userId!!)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for validateClass " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }


    /**
     * Needs no stored credentials, because provideAssetAdapter takes no token. It can therefore
     * run before any login.
     */
    fun getPrivacyPolicy(context: Context, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: validate server time ")
        val service = provideAssetAdapter()
        val call = service.getPrivacyPolicy()
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for validateServerTime " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Sends the fixed device type "mobile" with the activity, the user and the current timestamp.
     * Both ids must be non-null.
     */
    fun setDeviceType(
        context: Context,
        activityId: String?,
        userId: String?,
        listener: WebServiceListener
    ) {
        HandlingProgressDialog.getInstance().showDialog(context)

        Log.d(TAG, "request url: setDeviceType ")
        val service = provideDCAdapterWithAccessToken(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.setDeviceType(activityId!!, userId!!, currentTime, "mobile")
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for setDeviceType " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Same adapter and token handling as login, plus a userId. The reply goes unchanged to
     * handleResponse, so any status other than 200 reaches the listener as an error.
     */
    fun validateClass(
        context: Context,
        activityId: String?,
        userId: String?,
        listener: WebServiceListener
    ) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: validate class ")
        val service = provideDCAdapterWithAccessToken(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.validateClass(activityId!!, userId!!, currentTime)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for validateClass " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * provideDCAdapter is used without a token, so this check can run before authentication.
     * version must be non-null.
     */
    fun forceUpdate(context: Context, version: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: force update ")
        val service = provideDCAdapter()
        val call = service.forceUpdate(version!!, currentTime)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for forceUpdate " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }


            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Takes no arguments and sends no timestamp, and the adapter carries no token.
     */
    fun validateServerTime(context: Context, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: validate server time ")
        val service = provideDCAdapter()
        val call = service.validateServerTime()
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for validateServerTime " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * The stored access token authorises the request, and ssdsUserID must be non-null.
     */
    fun schedule(context: Context, ssdsUserID: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: schedule ")
        val service = provideDCAdapterWithAccessToken(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.schedule(ssdsUserID!!, currentTime)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for schedule " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }


            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * provideSnBAdapter receives both the token type and the access token read from preferences.
     * Each value is fetched again from the SharedPreference instance for each argument.
     */
    fun updateIdamLoginToNse(context: Context, activityId: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: update idam login to Nse ")
        val service = provideSnBAdapter(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).tokenType,
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.updateIdamLoginToNse(activityId!!, currentTime)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for updateIdamLoginToNse " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }


            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * A multipart upload of one file tagged with activity and user ids. It needs a stored access
     * token.
     */
    fun uploadLogFilesToServer(
        context: Context, file: File, activityId: String?,
        userId: String?, listener: WebServiceListener
    ) {
        // With no stored access token the method returns at once. No dialog is shown and the
        // listener is never called, so callers get no callback at all.
        if (ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken == null
        ) {
            return
        }
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: upload log files to server ")

        // The multipart form has three parts, each with its own Content-Disposition header.
        // activityId and userId are sent as plain fields with no media type. The file is streamed
        // as text/plain under its own file name.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addPart(
                Headers.of("Content-Disposition", "form-data; name=\"activityId\""),
                RequestBody.create(null as MediaType?, activityId)
            )
            .addPart(
                Headers.of("Content-Disposition", "form-data; name=\"userId\""),
                RequestBody.create(null as MediaType?, userId)
            )
            .addPart(
                Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.name + "\""),
                RequestBody.create(MediaType.parse("text/plain"), file)
            ).build()

        // The upload adapter is built with the same access token that was checked above.
        val api = provideFileUploadAdapter(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = api.upload(requestBody)


        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for uploadLogFilesToServer " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Posts true for the user's privacy-policy acceptance and expects no body, hence
     * Callback<Void>.
     */
    fun postPolicyAccepted(context: Context, userId: String?, listener: WebServiceListener) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: get access token ")

        val service = providelsAdapter(
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).tokenType,
            ApplicationClass.Companion.getInstance()!!
                .getSharedPreferenceInstance(context).accessToken
        )
        val call = service.postPrivacyPolicyUpdated(userId!!, true)
        call.enqueue(object : Callback<Void> {

            // This callback does not go through handleResponse. Any HTTP response, whatever its
            // status code, ends with the dialog hidden and listener.response(null).
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for postJsonRequest " + (t2 - t1) + " ms")
                HandlingProgressDialog.getInstance().hideDialog()
                listener.response(null)
            }

            // Here the message goes in the second error argument with an empty first one.
            // handleError does the reverse.
            override fun onFailure(call: Call<Void>, t: Throwable) {
               HandlingProgressDialog.getInstance().hideDialog()
               listener.error("","Network error")
            }
        })
    }

    /**
     * Shows no progress dialog. The caller's JsonObject is sent as-is, with an explicit JSON UTF-8
     * content type passed to the adapter factory.
     */
    fun enablexToken(context: Context, data: JsonObject, listener: WebServiceListener) {
        Log.d(TAG, "request url: get enablex Token ")
        val service = provideDCAdapterWithAccessTokenContentType(
            ApplicationClass.Companion.getInstance()!!.getSharedPreferenceInstance(context).accessToken,"application/json;charset=UTF-8"
        )
        val call = service.enablexToken(data)
        // Prints the request body object built by Retrofit, before the call is enqueued.
        println("${call.request().body()}")
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for postJsonRequest " + (t2 - t1) + " ms")
                println("response : " + response.body())
                handleResponse(call, response, listener)
            }

            // Failure skips handleError, so every failure cause gives the same ("", "Network
            // error") pair.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                listener.error("","Network error")
            }
        })
    }

    /**
     * Shows no dialog, yet handleResponse and handleError still call hideDialog when the call
     * ends. The activity goes to the service separately from the JSON body.
     */
    fun postDeviceInfo(context: Context, activity:String,osVersion:String,osName:String,dcAppReleaseVersion:String,userId:String, listener: WebServiceListener) {
        Log.d(TAG, "request url: post Device Info")
        val service = provideDCAdapterWithAccessTokenContentType(
            ApplicationClass.Companion.getInstance()!!.getSharedPreferenceInstance(context).accessToken,"application/json;charset=UTF-8"
        )

        // Builds the JSON body by hand. deviceType is fixed to "Android", and the other four
        // fields are copied from the arguments.
        val data = JsonObject().apply {
            //Adding values
            addProperty("osVersion", osVersion)
            addProperty("osName", osName)
            addProperty("dcAppReleaseVersion", dcAppReleaseVersion)
            addProperty("deviceType", "Android")
            addProperty("userId", userId)

        }

        val call = service.postDeviceInfo(activity,data)
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for postJsonRequest " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }


    /**
     * Uses provideIdamAdapter with no stored token. The user's credentials and the client id and
     * secret go as separate arguments, so this call can run before any token is saved.
     */
    fun postJsonRequest(
        context: Context,
        username: String,
        password: String,
        clientId: String,
        clientSecret: String,
        listener: WebServiceListener
    ) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: get access token ")
        val service = provideIdamAdapter()
        val call = service.postJsonRequest(
            username, password,
            clientId, clientSecret
        )
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for postJsonRequest " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Sends a refresh token with the same client id and secret as postJsonRequest, through the
     * same Idam adapter. The result goes unchanged to handleResponse.
     */
    fun refreshJsonRequest(
        context: Context,
        refreshToken: String,
        clientId: String,
        clientSecret: String,
        listener: WebServiceListener
    ) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: get refresh token ")
        val service = provideIdamAdapter()
        val call = service.refreshJsonRequest(
            refreshToken, clientId,
            clientSecret
        )
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for refreshJsonRequest " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Token type and access token come from the caller, not from preferences. That lets this run
     * with tokens that have not been stored yet.
     */
    fun userJsonRequest(
        context: Context, tokenType: String,
        accessToken: String, listener: WebServiceListener
    ) {
        HandlingProgressDialog.getInstance().showDialog(context)
        Log.d(TAG, "request url: get user info ")
        val service = provideUserInfoAdapter(tokenType, accessToken)
        val call = service.userJsonRequest()

        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val t1 = response.raw().sentRequestAtMillis()
                val t2 = response.raw().receivedResponseAtMillis()
                println("response time : for userJsonRequest " + (t2 - t1) + " ms")
                handleResponse(call, response, listener)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                handleError(call, t, listener)
            }
        })
    }

    /**
     * Only prepares a Picasso request. Nothing is fetched until the caller calls into() or fetch()
     * on the returned RequestCreator.
     */
    fun loadImageFromUrl(context: Context, imageUrl: String): RequestCreator {
        Log.d(TAG, "Image url: " + imageUrl)
        val rc = CustomPicasso.with(context).load(imageUrl)
        return rc
    }

    fun encodeUrl(url: String): String {
        val indexOfLastSlash = url.lastIndexOf("/")
        val baseUrl = url.substring(0, indexOfLastSlash)
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val encodedFileName = Uri.encode(fileName, "utf-8")
        return "$baseUrl/$encodedFileName"
    }

    /**
     * Shared completion path for the JsonObject calls. It logs the request, hides the dialog and
     * then dispatches on the HTTP status code.
     */
    fun handleResponse(
        call: Call<JsonObject>, response: Response<JsonObject>,
        listener: WebServiceListener
    ) {
        Log.d(TAG, "request url :" + response.raw().request().url())
        Log.d(TAG, "request body :" + response.raw().request().body())
        Log.d(TAG, "request content type :" + response.raw().request().body())
        Log.d(TAG, "response :" + response.body())
        val code = response.code()
        HandlingProgressDialog.getInstance().hideDialog()
        when (code) {
            200 -> {
                // Only exactly 200 counts as success; 201 or 204 fall to the else branch. The Gson
                // JsonObject is turned into an org.json JSONObject by reparsing its string form,
                // e.g. {"a":1} becomes a JSONObject with key a.
                listener.response(JSONObject(response.body().toString()))
            }
            // A 401 reports the marker "AuthFailure" as the first argument. handleError uses the
            // same marker, so listeners have one value to check for authorisation failures.
            401 -> listener.error("AuthFailure", "")
            else -> {
                // Any other status passes the raw error body text, or an empty string when there
                // is none. string() consumes the body, so it can be read only once.
                listener.error(response.errorBody()?.string() ?: "", "")
            }
        }
    }

    /**
     * Maps a transport failure to a user-facing message in the first listener.error argument; the
     * second is always empty. The dialog is hidden before the listener runs.
     */
    fun handleError(
        call: Call<JsonObject>,
        t: Throwable, listener: WebServiceListener
    ) {
        Log.d(TAG, "request url :failed" + t.message)
        HandlingProgressDialog.getInstance().hideDialog()
        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch. Otherwise a timeout would be reported as "Network is unavailable".
        if (t is SocketTimeoutException) {
            listener.error("Internet is too slow", "")
        } else if (t is HttpException) {
            // We had non-2** http error
            if (t.code() == 401) { //Unauthorized

                // An HttpException with code 401 gives the same "AuthFailure" marker as a 401 in
                // handleResponse.
                listener.error("AuthFailure", "")
            } else if (t.response() == null) {
                // The HttpException carries no Response here, so the status code cannot be
                // trusted, and a generic message is sent.
                listener.error("Unexpected error", "")
            } else if (t.code() == 500) {

                // HTTP 500 gets the server-problem message.
                listener.error("There was a problem communicating with the server. Please try again.", "")
            } else {
                // Any other HTTP code, such as 404, falls through to the slow-internet message.
                listener.error("Internet is too slow", "")
            }
        } else if (t is IOException) {
            // A network or conversion error happened
            listener.error("Network is unavailable", "")
        } else if (t is SecurityException) {
            // A SecurityException gets the same message as an HTTP 500.
            listener.error("There was a problem communicating with the server. Please try again.", "")
        } else {
            // Any other Throwable that none of the branches above matches gets the slow-internet
            // message.
            listener.error("Internet is too slow", "")
        }
    }

    /**
     * Recomputed on every read, not cached, so each request carries the moment it was built. The
     * value is milliseconds since the epoch as a decimal string, e.g. 1234567 becomes "1234567".
     */
    private val currentTime: String
        private get() {
            val currentTimeStamp = Date()
            val epochTime = currentTimeStamp.time
            Log.d(TAG, "long milliseconds$epochTime")
            return epochTime.toString()
        }

    /**
     * Holds the shared instance, which is created on first access and then reused by every caller.
     */
    companion object {
        /**
         * Returns the same object as the instance property.
         */
        fun getInstance() = instance
        private var pDialog: ProgressDialog? = null
        private var retrofit: RetrofitClass? = null
        /**
         * Renames the property getter on the JVM to instance(). Otherwise it would compile to
         * getInstance() and clash with the function above.
         */
        @get:JvmName("instance")
        val instance: RetrofitClass
            get() {
                // The first access creates the object, and later accesses return that same one.
                if (retrofit == null) retrofit = RetrofitClass()
                return retrofit as RetrofitClass
            }
        private val TAG = "RetrofitClass"
    }
}
