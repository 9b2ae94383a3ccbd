/*
 * Wraps each backend call behind a connectivity gate. Every public request method first calls
 * isConnectedToInternet. If that returns true, it forwards to the RetrofitClass singleton, which
 * reports the result to the WebServiceListener. Otherwise it calls listener.error at once, with a
 * fixed title and an empty message. The TAG parameters are accepted but never read here.
 * validateClass alone can answer locally without any network or connectivity check.
 */
package lib.wallstreetenglish.dc.webservices

import android.content.Context
import com.google.gson.JsonObject
import java.io.File
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.SharedPreference
import org.json.JSONObject

object WebService {
    private val loginTAG = "LOGIN"
    /**
     * Reassigned from the given context on every connectivity check; it is read only inside
     * isConnectedToInternet, after that assignment, so the lateinit is always set when used.
     */
    private lateinit var sharedPreference: SharedPreference

    /**
     * clientId and clientSecret are read each time loginIdam or refresh runs, so assigning them
     * before those calls changes the credentials sent.
     */
    var clientId = "YOUR_CLIENT_ID"

    var clientSecret = "YOUR_CLIENT_SECRET"


    /**
     * The offline error is delivered synchronously on the caller's thread, before any request is
     * built.
     */
    fun login(context: Context, TAG: String, activityId: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().login(context, activityId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun uploadLogFilesToServer(context: Context, TAG: String, file: File, activityId: String, userId: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().uploadLogFilesToServer(context, file, activityId, userId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun forceUpdate(context: Context, TAG: String, version: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().forceUpdate(context, version, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun schedule(context: Context, TAG: String, ssdsUserID: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().schedule(context, ssdsUserID, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * Wi-Fi alone is enough, while mobile data counts only when the stored preference allows it.
     * Example: Wi-Fi off, mobile on, preference false gives false, so the caller reports the
     * offline error. The state comes from ConnectivityReceiver's flags, not from a query made
     * here.
     */
    fun isConnectedToInternet(context: Context): Boolean {
        sharedPreference = SharedPreference(context)
        if (ConnectivityReceiver.isWifiConnected)
            return true
        else if (ConnectivityReceiver.isMobileDataConnected && sharedPreference.shouldUseMobileDataInDC())
            return true
        else
            return false
    }

    /**
     * Device fields are passed one by one, and RetrofitClass builds the request body from them.
     */
    fun postDeviceInfo(context: Context, TAG: String, activityId: String, osVersion: String, osName: String, dcAppReleaseVersion: String, userId: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().postDeviceInfo(context, activityId, osVersion, osName, dcAppReleaseVersion, userId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun postPolicyAccepted(context: Context, TAG: String, userId: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().postPolicyAccepted(context, userId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * Sends the user's credentials together with this object's clientId and clientSecret to the
     * token endpoint.
     */
    fun loginIdam(context: Context, TAG: String, userName: String, password: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().postJsonRequest(context, userName, password, clientId, clientSecret, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun refresh(context: Context, TAG: String, refreshToken: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().refreshJsonRequest(context, refreshToken, clientId, clientSecret, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * The token type and access token go to RetrofitClass, because the interface's userinfo call
     * takes no parameters.
     */
    fun userInfo(context: Context, TAG: String, tokenType: String, accessToken: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().userJsonRequest(context, tokenType, accessToken, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun validateServerTime(context: Context, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().validateServerTime(context, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    fun getPrivacyPolicy(context: Context, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().getPrivacyPolicy(context, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * Here userId comes before TAG, unlike most methods in this object; both are Strings, so
     * swapped arguments still compile.
     */
    fun getState(context: Context, userId: String, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().getState(context, userId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * Like getState, this puts the ids before TAG in the argument order.
     */
    fun setDeviceType(context: Context, activityId: String, userId: String, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().setDeviceType(context, activityId, userId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * A local success can reach the listener even when the device is offline, because the bypass
     * is checked before connectivity.
     */
    fun validateClass(context: Context, activityId: String, userId: String, TAG: String, listener: WebServiceListener) {

        // DEV builds and quick-slot users skip server-side validation
        if (ApplicationClass.getInstance()?.buildFlavour == AppConstants.BuildFlavour.DEV || AppConstants.checkQuickSlotUser(userId)) {
            // The listener synchronously receives an org.json.JSONObject holding {"data": 200},
            // and no request is made.
            val jsonObject = JSONObject()
            jsonObject.put("data", 200)
            listener.response(jsonObject)
        } else {
            if (isConnectedToInternet(context)) {
                RetrofitClass.getInstance().validateClass(context, activityId, userId, listener)
            } else {
                listener.error("Please check your internet connection and try again.", "")
            }
        }

    }

    /**
     * Forwards only activityId; RetrofitClass supplies the currentTime query the endpoint
     * requires.
     */
    fun updateIdamLoginToNse(context: Context, activityId: String, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().updateIdamLoginToNse(context, activityId, listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }

    /**
     * The caller's JsonObject is passed through unchanged as the JSON body of the token post.
     */
    fun enablexTokenPost(context: Context, data: JsonObject, TAG: String, listener: WebServiceListener) {
        if (isConnectedToInternet(context)) {
            RetrofitClass.getInstance().enablexToken(context,data,listener)
        } else {
            listener.error("Please check your internet connection and try again.", "")
        }
    }
}
