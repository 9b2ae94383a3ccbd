/*
 * Handles the result of a web service call by logging the user in to the scheduled class through
 * LoginFn.loginSchedule, then turns each login outcome into a WelcomeScreenActivity action. On
 * success it stops the shared wait-time timer and brings the dashboard forward. On failure it
 * shows an alert or a class-state screen. Every path, web service error included, hides the
 * activity's progress dialog.
 */
package lib.wallstreetenglish.dc.activity

import android.content.Intent
import android.util.Log

import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart

import org.json.JSONException
import org.json.JSONObject

/**
 * Logs the user in to the scheduled class once the web service responds.
 */

class RedirectWebServiceListener : WebServiceListener {
    private val context: WelcomeScreenActivity
    private val classId: String
    private val userName: String


    constructor(context: WelcomeScreenActivity, classId: String, userName: String) {
        this.context = context
        this.classId = classId
        this.userName = userName
    }

    @Throws(JSONException::class)
    override fun response(jsonObject: JSONObject?) {
        // The response body is not read; its arrival alone starts the login for classId and
        // userName.
        LoginFn.loginSchedule(context, classId, userName, object : LoginFn.LoginSplashInterface {

            override fun internet(title: String, message: String) {
                Log.d(WelcomeScreenActivity.TAG, "inside redirect to dashboard login internet failed")
                LoginFn.ShowAlertDialog("Please check your internet connection and try again.", context)
                context.hideProgressDialog()
            }

            override fun success() {
                // Stops the shared countdown so it no longer updates the welcome screen once the
                // user is in the class.
                WaitTimeToSessionStart.getInstance().stopTimer()
                Log.d(WelcomeScreenActivity.TAG, "inside redirect to dashboard login success")
                val intent = Intent(context, DashboardActivity::class.java)
                // REORDER_TO_FRONT brings an existing DashboardActivity in the task to the front
                // instead of stacking a new one.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                context.startActivity(intent)
                context.hideProgressDialog()
            }

            override fun error(error: LoginFn.ERROR) {
                Log.d(WelcomeScreenActivity.TAG, "login error")
                // ACTIVITYID and USERID share one screen, and NO_CLASS, CLASS_ENDED and
                // TEACHER_END all show the no-class state; any other value does nothing here.
                when (error) {

                    LoginFn.ERROR.ACTIVITYID, LoginFn.ERROR.USERID -> context.notInTheClass()
                    LoginFn.ERROR.OTHERS -> LoginFn.ShowAlertDialog("Network problem", context)
                    LoginFn.ERROR.EXPELLED -> context.expelledFromClass()
                    LoginFn.ERROR.NO_CLASS -> context.noClassAvailable()
                    LoginFn.ERROR.CLASS_ENDED -> context.noClassAvailable()
                    LoginFn.ERROR.TEACHER_END -> context.noClassAvailable()
                    LoginFn.ERROR.TWENTY_LATE -> context.classJoined20MinsLater()
                    else -> {
                    }
                }
                // Runs after every error branch, including values that match no case, so the
                // progress dialog never stays up after a login error.
                context.hideProgressDialog()
            }
        })
    }

    /**
     * The web service call itself failed, so no login is tried.
     */
    override fun error(title: String, message: String) {
        context.hideProgressDialog()
        LoginFn.ShowAlertDialog("Network problem", context)
    }
}
