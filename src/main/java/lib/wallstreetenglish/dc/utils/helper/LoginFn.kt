/*
 * Runs the live-class login flows by chaining asynchronous WebService calls, each started from the
 * previous call's success callback, and then loads the returned class record into shared
 * singletons. The class logins (login, loginSplash, loginSchedule) follow the same path. They
 * register the device type, fetch the class record, require its msg to match validMessage and
 * userId to be among the students, and then hand over to backend, which fills user, whiteboard,
 * breakout and chat state before calling success. loginIdamCompleted runs a separate chain:
 * credential login, server time check, then user info, ending by opening the welcome screen.
 * Failures reach the caller's interface, an alert dialog, or the shared authentication-failure
 * dialog when the title is AuthFailure.
 */
package lib.wallstreetenglish.dc.utils.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Log

import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.timer.ServerTime
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart
import lib.wallstreetenglish.dc.webservices.WebService
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper

import org.json.JSONException
import org.json.JSONObject

object LoginFn {

    private val TAG = LoginFn::class.java.simpleName
    /**
     * The login response's msg field must equal this text, ignoring case, for the class record to
     * count as found. Any other msg becomes ACTIVITYID in login and loginSplash, or NO_CLASS in
     * loginSchedule.
     */
    private val validMessage = "ACTIVITY DATA found"

    /**
     * Outcomes passed to LoginInterface.error. VALID is the isValid result meaning none of its
     * checks failed, and the code here never passes it to error.
     */
    enum class ERROR {
        USERID, ACTIVITYID, OTHERS, CLASS_ENDED, TEACHER_END, EXPELLED, TWENTY_LATE, VALID, NO_CLASS
    }

    interface LoginInterface {
        fun success()
        fun error(error: ERROR)
    }

    /**
     * Adds internet(), which loginSplash and loginSchedule call with a failed request's title and
     * message instead of mapping the failure to an ERROR.
     */
    interface LoginSplashInterface : LoginInterface {
        fun internet(title: String, message: String)
    }

    /**
     * Class login chain: setDeviceType, then WebService.login with the activity id, then msg and
     * student checks, a network check, and finally backend.
     */
    fun login(context: Context, userId: String, activityId: String, loginInterface: LoginInterface) {
        // equals("", true) matches only the empty string, so an empty id shows a dialog and sends
        // no request; loginInterface is not called in that case.
        if (!activityId.equals("", true)) {
            // The device-type response body is not read; its success only triggers the login
            // request, whose own jsonObject shadows this one.
            WebService.setDeviceType(context, activityId, userId, TAG, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {
                    WebService.login(context, TAG, activityId, object : WebServiceListener{
                        override fun response(jsonObject: JSONObject?) {
                            Log.d(TAG, "current time response" + UserData.currentTime)
                            // The !! makes a null login body throw here rather than reach an error
                            // callback.
                            if (jsonObject!!.getString("msg").equals(validMessage, true)) {
                                if (checkUserExist(jsonObject, userId)) {
                                    Log.d(TAG, "TEST : " + jsonObject.toString())
                                    val preference = SharedPreference(context)
                                    // Wi-Fi alone is enough. Mobile data counts only when the
                                    // stored preference allows it in DC. Without either, only a
                                    // dialog is shown and loginInterface gets neither success nor
                                    // error.
                                    if (ConnectivityReceiver.isWifiConnected || (ConnectivityReceiver.isMobileDataConnected && preference.shouldUseMobileDataInDC())) {
                                        backend(jsonObject, context, userId, activityId, loginInterface)
                                    } else {
                                        ShowAlertDialog("Please check your internet connection and try again.",context)
                                    }

                                } else {
                                    loginInterface.error(ERROR.USERID)
                                    ShowAlertDialog("User Name Invalid", context)
                                }
                            } else {
                                loginInterface.error(ERROR.ACTIVITYID)
                                ShowAlertDialog("Password Invalid", context)
                            }
                        }

                        override fun error(title: String, message: String) {
                            Log.d(TAG, "current time error" + UserData.currentTime)
                            if (title.equals("AuthFailure", true)) {
                                Dialog.showAuthenticationFailureMessage(context as Activity)
                            } else {
                                // When the login request fails on DashboardActivity, no dialog is
                                // shown and loginInterface.error is not called.
                                if (context !is DashboardActivity) {
                                    ShowAlertDialog(title, context)
                                    loginInterface.error(ERROR.OTHERS)
                                }
                            }
                        }
                    })

                }

                override fun error(title: String, message: String) {
                    Log.e(TAG, title)
                    if (title.equals("AuthFailure", true)) {
                        Dialog.showAuthenticationFailureMessage(context as Activity)
                    } else {
                        loginInterface.error(ERROR.OTHERS)
                    }
                }
            })
        } else {
            ShowAlertDialog("Enter Activity Id", context)
        }
    }

    /**
     * Same chain as login, but without the network check before backend, and with login request
     * failures other than AuthFailure going to internet() rather than ERROR.OTHERS.
     */
    fun loginSplash(context: Context, userId: String, activityId: String, loginInterface: LoginSplashInterface) {
        if (!activityId.equals("", true)) {
            WebService.setDeviceType(context, activityId, userId, TAG, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {
                    Log.d(TAG, "current time response" + UserData.currentTime)
                    WebService.login(context, TAG, activityId, object : WebServiceListener {
                        override fun response(jsonObject: JSONObject?) {
                            if (jsonObject!!.getString("msg").equals(validMessage, true)) {
                                Log.d(TAG, "current time response" + UserData.currentTime)
                                if (checkUserExist(jsonObject, userId)) {
                                    Log.d(TAG, "TEST : " + jsonObject.toString())
                                    backend(jsonObject, context, userId, activityId, loginInterface)
                                } else {
                                    loginInterface.error(ERROR.USERID)
                                    ShowAlertDialog("User Name Invalid", context)
                                }
                            } else {
                                loginInterface.error(ERROR.ACTIVITYID)
                                ShowAlertDialog("Class Id Invalid", context)
                            }
                        }

                        override fun error(title: String, message: String) {
                            Log.d(TAG, "current time error" + UserData.currentTime)
                            if (title.equals("AuthFailure", true)) {
                                Dialog.showAuthenticationFailureMessage(context as Activity)
                            } else {
                                loginInterface.internet(title, message)
                            }
                        }
                    })

                }

                override fun error(title: String, message: String) {
                    Log.e(TAG, title)
                    if (title.equals("AuthFailure", true)){
                        Dialog.showAuthenticationFailureMessage(context as Activity)
                    }else{
                        loginInterface.error(ERROR.OTHERS)
                    }
                }
            })
        } else {
            ShowAlertDialog("Enter Activity Id", context)
        }
    }

    /**
     * IDAM chain: loginIdam, then validateServerTime, then userInfo using the returned token. The
     * TAG parameter shadows the object's TAG for every request and log in this chain. Success is
     * not reported to webServiceListenerComplete; only errors are.
     */
    fun loginIdamCompleted(
        context: Context,
        TAG: String,
        userId: String,
        password: String,
        webServiceListenerComplete: WebServiceListener
    ) {
        // A one-element array gives the callbacks a mutable slot; here the timestamp is written
        // and read within the same server-time response.
        val timeStamp = LongArray(1)
        WebService.loginIdam(context, TAG, userId, password, object : WebServiceListener {
            override fun response(idamJson: JSONObject?) {

                // The login id is saved as soon as credential login succeeds, before server time
                // is checked, so it stays stored even if a later step fails.
                SharedPreference(context).setLoginId(userId)
                WebService.validateServerTime(context, TAG, object : WebServiceListener {

                    override fun response(jsonObject: JSONObject?) {
                        // The same server timestamp is stored with the IDAM token JSON and set on
                        // ServerTime; a missing timestamp or null idamJson throws here.
                        timeStamp[0] = jsonObject!!.getLong("timestamp")
                        ApplicationClass.getInstance()!!
                            .getSharedPreferenceInstance(context).setIDAMLoginInfo(idamJson!!, timeStamp[0])

                        ServerTime.instance.serverTime = jsonObject.getLong("timestamp")

                        // Both fields come from the credential login response, not from the
                        // server-time response, and together authorize the userInfo request.
                        val tokenType = idamJson.getString("token_type")
                        val accessToken = idamJson.getString("access_token")

                        WebService.userInfo(context, TAG, tokenType, accessToken, object : WebServiceListener {
                            override fun response(jsonObject: JSONObject?) {
                                Log.d(TAG, "current time response idam user info" + UserData.currentTime)
                                UserIdamData.getInstance().setJson(jsonObject!!)
                                // setJson must run first because ssdsId and userId are read back
                                // from UserIdamData. The listener passed here ignores both
                                // outcomes.
                                WelcomeScreenHelper.openWelcomeScreen(
                                        context,
                                        UserIdamData.getInstance().ssdsId,
                                        UserIdamData.getInstance().userId,
                                        object : WebServiceListener {
                                            override fun response(jsonObject: JSONObject?) {
                                            }

                                            override fun error(title: String, message: String) {
                                            }
                                        }
                                )
                            }

                            override fun error(title: String, message: String) {
                                if (title.equals("AuthFailure", true)) {
                                    Dialog.showAuthenticationFailureMessage(context as Activity)
                                } else {
                                    webServiceListenerComplete.error(title, message)
                                }
                            }
                        })
                    }

                    override fun error(title: String, message: String) {
                        webServiceListenerComplete.error(title, message)
                    }
                })
            }

            override fun error(title: String, message: String) {
                // Every credential login failure is reported with this fixed text whatever the
                // server said; the server's message is only logged.
                webServiceListenerComplete.error("Invalid username or password", "Invalid username or password")
                Log.d(TAG, "printing error" + message)

            }
        })

    }

    /**
     * Passes the refresh token to WebService.refresh and forwards both outcomes unchanged to the
     * caller, logging the current time on success.
     */
    fun refreshCall(context: Context, refresh_token: String, loginInterface: WebServiceListener) {
        WebService.refresh(context, TAG, refresh_token, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                Log.d(TAG, "current time response idam refresh" + UserData.currentTime)
                loginInterface.response(jsonObject)
            }

            override fun error(title: String, message: String) {
                loginInterface.error(title, message)
            }
        })
    }

    /**
     * Thin wrapper over WebService.userInfo that logs and forwards the response or the error
     * unchanged.
     */
    fun userinfo(context: Context, tokenType: String, access: String, webserviceListener: WebServiceListener) {
        WebService.userInfo(context, TAG, tokenType, access, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                Log.d(TAG, "current time response idam user info" + UserData.currentTime)
                webserviceListener.response(jsonObject)
            }

            override fun error(title: String, message: String) {
                Log.d(TAG, "userinfoError")
                webserviceListener.error(title, message)
            }
        })
    }

    /**
     * Loads one validated class record into shared state: whiteboard, user data (id, profile,
     * expelled and session-ended flags), the wait timer, breakout and chat. success is called
     * last, once every singleton has been filled.
     */
    private fun backend(jsonObject: JSONObject, context: Context, userId: String, activityId: String, loginInterface: LoginInterface) {
        WhiteboardHelper.updateLoginData(jsonObject, context)
        ApplicationClass.getInstance()!!.userDataInstance.userId = userId
        ApplicationClass.getInstance()!!.userDataInstance.setUserData(jsonObject)
        ApplicationClass.getInstance()!!.userDataInstance.setUserExpelled(jsonObject)
        ApplicationClass.getInstance()!!.userDataInstance.setSessionEnded(jsonObject)
        val userDataInstance = ApplicationClass.getInstance()!!.userDataInstance
        // The wait time is copied to the session-start timer only when the user data just set
        // marks the session as unavailable.
        if (userDataInstance.isUnAvailable) {
            WaitTimeToSessionStart.instance.waitTime = userDataInstance.waitTimeLeft
        }

        // A breakout setup failure of any kind is printed and does not stop chat setup or the
        // success callback.
        try {
            BreakOutHelper.instance.loginData(jsonObject, userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ChatHelper.getINSTANCE(context).setChatDataUserData(context, jsonObject, userId)

        loginInterface.success()
    }

    /**
     * Case-insensitive id match over data.dcAppData.students, so "abc" matches "ABC". A missing
     * object or array on that path throws JSONException.
     */
    private fun checkUserExist(jsonObject: JSONObject, userId: String): Boolean {
        val jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
        for (i in 0 until jsonArray.length()) {
            if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                return true
            }
        }
        return false
    }

    private fun verifyEnded(jsonObject: JSONObject): String {
        if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft") == 0) {
            return "Session Time Ended"
        } else if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getBoolean("ended")) {
            return "Teacher Ended Session"
        } else if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getBoolean("ended")) {
            return "Teacher Ended Session"
        }
        return "valid"
    }

    /**
     * Shows a one-button alert. OK closes it, and for the class-cancelled message it also calls
     * noClassAvailable first.
     */
    fun ShowAlertDialog(Message: String, context: Context) {
        val dialog = AlertDialog.Builder(context).create()
        // Only the exact, case-sensitive title AuthFailure is replaced with the
        // invalid-credentials text; any other message is shown as given.
        if (Message == "AuthFailure") {
            dialog.setMessage("Invalid username or password")
        } else {
            dialog.setMessage(Message)
        }
        dialog.setButton("OK", { di, _ ->
            if (Message.equals("We have cancelled your class. Please contact your center for more details.", true)) {
                (context as WelcomeScreenActivity).noClassAvailable()
            }
            di.cancel()
        })
        dialog.show()
    }

    /**
     * Scheduled login: validateClass runs first, then the same device-type and login chain. Every
     * outcome goes to the interface as success, an ERROR, or internet(), and no dialog is shown
     * here.
     */
    fun loginSchedule(context: Context, activityId: String, userId: String, loginInterface: LoginSplashInterface) {
        // The validateClass response is kept as jsonObject1 and only evaluated once the login
        // response arrives, so the class check and the record are judged together.
        WebService.validateClass(context, activityId, userId, "loginSchedule", object : WebServiceListener {
            override fun response(jsonObject1: JSONObject?) {

                WebService.setDeviceType(context, activityId, userId, TAG, object : WebServiceListener {
                    override fun response(jsonObject: JSONObject?) {
                        Log.d(TAG, "current time response" + UserData.currentTime)
                        WebService.login(context, TAG, activityId, object : WebServiceListener {
                            override fun response(jsonObject: JSONObject?) {
                                // The class passes when validateClass returned data 200, or when
                                // AppConstants.checkQuickSlotUser accepts the user id regardless
                                // of that result.
                                if (jsonObject1!!.getInt("data") == 200|| AppConstants.checkQuickSlotUser(userId)) {
                                    if (jsonObject!!.getString("msg").equals(validMessage, true)) {
                                        Log.d(TAG, "current time response" + UserData.currentTime)
                                        if (checkUserExist(jsonObject, userId)) {
                                            // On failure isValid runs again to get the specific
                                            // ERROR; with the same record it yields the same
                                            // value.
                                            if (isValid(jsonObject, userId) == ERROR.VALID) {
                                                Log.d(TAG, "TEST : " + jsonObject.toString())
                                                backend(jsonObject, context, userId, activityId, loginInterface)
                                            } else {
                                                loginInterface.error(isValid(jsonObject, userId))
                                            }
                                        } else {
                                            loginInterface.error(ERROR.USERID)
                                        }
                                    } else {
                                        loginInterface.error(ERROR.NO_CLASS)
                                    }
                                } else {
                                    // When the class did not pass, the login record still
                                    // separates a student who is 20 minutes late from one with no
                                    // class. A student who is absent from the list gets NO_CLASS.
                                    val userData: JSONObject? = getCurrentUser(jsonObject!!, userId)
                                    if (userData != null) {
                                        val curUserData = userData
                                        if (is20MinLate(jsonObject, curUserData,userId)) {
                                            loginInterface.error(ERROR.TWENTY_LATE)
                                        } else {
                                            loginInterface.error(ERROR.NO_CLASS)
                                        }
                                    } else {
                                        loginInterface.error(ERROR.NO_CLASS)
                                    }
                                }
                            }

                            override fun error(title: String, message: String) {
                                Log.d(TAG, "current time error" + UserData.currentTime)
                                if (title.equals("AuthFailure", true)) {
                                    Dialog.showAuthenticationFailureMessage(context as Activity)
                                } else {
                                    loginInterface.internet(title, message)
                                }
                            }
                        })

                    }

                    override fun error(title: String, message: String) {
                        Log.e(TAG, title)
                        if (title.equals("AuthFailure", true)) {
                            Dialog.showAuthenticationFailureMessage(context as Activity)
                        } else {
                            loginInterface.internet(title, message)
                        }
                    }
                })
            }

            override fun error(title: String, message: String) {
                if (title.equals("AuthFailure", true)) {
                    Dialog.showAuthenticationFailureMessage(context as Activity)
                } else {
                    loginInterface.internet(title, message)
                }

            }
        })
    }

    /**
     * Checks run in order: session time left is 0 (CLASS_ENDED), teacher ended (TEACHER_END),
     * student missing (USERID), expelled (EXPELLED), then late (TWENTY_LATE); the first match
     * wins.
     */
    private fun isValid(jsonObject: JSONObject, userId: String): ERROR {
        try {
            if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft") == 0) {
                return ERROR.CLASS_ENDED
            } else if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getBoolean(
                        "ended"
                    )
            ) {
                return ERROR.TEACHER_END
            } else {
                val userData: JSONObject? = getCurrentUser(jsonObject, userId)
                if (userData == null) {
                    return ERROR.USERID
                }else if (userData.getBoolean("expelled")) {
                    return ERROR.EXPELLED
                } else if (is20MinLate(jsonObject, userData,userId)) {
                    return ERROR.TWENTY_LATE
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ERROR.VALID
    }

    /**
     * duration is in minutes and timeLeft in seconds, both turned into milliseconds. Example:
     * duration 60 and timeLeft 2400 give 3,600,000 − 2,400,000 = 1,200,000 ms elapsed, which is 20
     * minutes, so a student whose joined flag is false counts as late. A student who has joined is
     * never late here.
     */
    fun is20MinLate(jsonObject: JSONObject, userObject: JSONObject,userId:String): Boolean {
        val currentEndTime = jsonObject.getJSONObject("data").getInt("duration") * 60 * 1000
        val currentTimeLeft = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft") * 1000
        if (!userObject.getBoolean("joined") && currentEndTime - currentTimeLeft >= (20 * 60 * 1000)) {
            return true
        }
        return false
    }

    /**
     * Returns the first student whose id matches userId ignoring case, or null when none does; it
     * reads the same path as checkUserExist and throws the same way.
     */
    fun getCurrentUser(jsonObject: JSONObject, userId: String): JSONObject? {
        val jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
        for (i in 0 until jsonArray.length()) {
            if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                return jsonArray.getJSONObject(i)
            }
        }
        return null
    }
}
