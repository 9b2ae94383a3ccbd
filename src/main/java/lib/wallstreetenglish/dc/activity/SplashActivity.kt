/*
 * Runs the launch as a chain of asynchronous steps, each started from the previous step's
 * callback: start, checkVersion and next, then restoreSession, userInfo and privacyState for a
 * saved session. Every step ends in one of two ways. It opens another screen and finishes this
 * one, or it hands its failure to splashInterface. That sends the user to login or shows a Retry
 * dialog that begins again at start. The class-link ids read in onCreate travel with the chain to
 * the guide, the update screen and the link login, and the server time fetched in restoreSession
 * is the clock that all token checks use.
 */
package lib.wallstreetenglish.dc.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.DeclarePrivacyActivity
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import lib.wallstreetenglish.dc.utils.timer.ServerTime
import lib.wallstreetenglish.dc.webservices.WebService

import org.json.JSONObject

/**
 * Launcher. Checks the app version, shows the guide on the first run, then restores a saved
 * sign-on session (token checked against the server time, refreshed when only the refresh token
 * is still valid, user info, privacy policy state) and opens the welcome screen; without a session
 * it opens the login screen. A class link (query parameters userid and activityid) logs in to that
 * class instead. Transport failures offer a retry.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Set in onCreate before start runs; every later step and splashInterface.error rely on it.
     */
    private lateinit var sharedPreference: SharedPreference
    /**
     * Stays null when the launch has no data URI or the URI lacks the parameter; the class-link
     * paths need both ids.
     */
    private var userId: String? = null
    private var activityId: String? = null

    /**
     * The result of the start: success leaves this screen to the step that opened the next one,
     * error opens the login screen and internet offers a retry.
     */
    private val splashInterface = object : LoginFn.LoginSplashInterface {
        override fun success() {
        }

        // The saved session is cleared through logout before the login screen opens, and finish
        // removes this screen from the back stack.
        override fun error(error: LoginFn.ERROR) {
            sharedPreference.logout()
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        }

        override fun internet(title: String, message: String) {
            // An authentication failure gets its own message and no Retry.
            if (title.equals("AuthFailure", ignoreCase = true)) {
                Dialog.showAuthenticationFailureMessage(this@SplashActivity)
                return
            }
            // Only the title is shown, as the message. The dialog cannot be dismissed except by
            // Retry, which runs the whole chain again from start.
            AlertDialog.Builder(this@SplashActivity)
                    .setMessage(title)
                    .setCancelable(false)
                    .setPositiveButton("Retry") { dialog, _ ->
                        dialog.cancel()
                        start()
                    }
                    .create()
                    .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.setOrientationPortrit(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)
        Analytics.instance.sendScreenName(this, Analytics.SCREEN_SPLASH)
        sharedPreference = ApplicationClass.instance!!.getSharedPreferenceInstance(this)
        userId = intent.data?.getQueryParameter("userid")
        activityId = intent.data?.getQueryParameter("activityid")
        start()
    }

    private fun start() {
        // On mobile data the app asks once whether it may use it, as Settings does later.
        if (!WebService.isConnectedToInternet(this) && ConnectivityReceiver.isMobileDataConnected) {
            // Accepting stores the choice and goes on to the version check. Declining shows the
            // Retry dialog with a fixed text as its title. Neutral does nothing and leaves this
            // screen waiting.
            Dialog.MobileDataAttentionDialog(this, "", object : Dialog.Listener {
                override fun positive() {
                    sharedPreference.setUseMobileDataInDC(true)
                    checkVersion()
                }

                override fun neutral() {}

                override fun negative() {
                    splashInterface.internet("Please check your internet connection and try again.", "")
                }
            })
        } else {
            checkVersion()
        }
    }

    private fun checkVersion() {
        // A missing version name becomes an empty string, which isNewer reads as version 0.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        WebService.forceUpdate(this, TAG, version, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                val data = jsonObject?.optJSONObject("data") ?: JSONObject()
                // A missing data object or missing keys count as no forced update and as a server
                // version of 0, so the chain goes on. Either the forced flag or a newer server
                // version opens the update screen, with the link ids as extras.
                if (data.optBoolean("forceupdate") || isNewer(data.optString("version"), version)) {
                    startActivity(Intent(this@SplashActivity, ForceUpdateActivity::class.java).apply {
                        putExtra(AppConstants.FORCE_UPDATE_DATA, jsonObject.toString())
                        putExtra(AppConstants.USER_ID, userId)
                        putExtra(AppConstants.ACTIVITY_ID, activityId)
                    })
                    finish()
                } else {
                    next()
                }
            }

            override fun error(title: String, message: String) {
                splashInterface.internet(title, message)
            }
        })
    }

    private fun next() {
        // The flag is cleared before the guide opens, so the guide shows only once; the link ids
        // go to it only when both are present.
        if (sharedPreference.isFirstTimeGuide) {
            sharedPreference.setFirstTimeGuide()
            startActivity(Intent(this, GuideActivity::class.java).apply {
                if (userId != null && activityId != null) {
                    putExtra("from_URL", true)
                    putExtra("userid", userId)
                    putExtra("activityid", activityId)
                }
            })
            finish()
        } else if (userId != null && activityId != null) {
            // Only an error comes back here, leading to the Retry dialog; the response callback
            // does nothing.
            WelcomeScreenHelper.getLoginData(this, userId!!, activityId!!, object : WebServiceListener {
                override fun response(jsonObject: JSONObject?) {
                }

                override fun error(title: String, message: String) {
                    splashInterface.internet(title, message)
                }
            })
        } else if (sharedPreference.accessToken == null || sharedPreference.refreshToken.isEmpty()) {
            splashInterface.error(LoginFn.ERROR.OTHERS)
        } else {
            restoreSession()
        }
    }

    /**
     * The stored validity times were computed from the server clock at login, so they are compared
     * with the server time, not the device's.
     */
    private fun restoreSession() {
        WebService.validateServerTime(this, TAG, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                val timestamp = jsonObject!!.getLong("timestamp")
                // Saved in the ServerTime singleton as well as being used for the checks below.
                ServerTime.getInstance().serverTime = timestamp
                Log.d(TAG, "server time $timestamp access ${sharedPreference.accessTokenValidity} refresh ${sharedPreference.refreshTokenValidity}")
                // Three cases by server time: before the access validity the token is used as it
                // is; otherwise, before the refresh validity, a refresh is tried; otherwise the
                // user goes to login. For example, time 1000 with access validity 900 and refresh
                // validity 5000 takes the refresh path.
                if (timestamp < sharedPreference.accessTokenValidity) {
                    userInfo(sharedPreference.tokenType!!, sharedPreference.accessToken!!)
                } else if (timestamp < sharedPreference.refreshTokenValidity) {
                    LoginFn.refreshCall(this@SplashActivity, sharedPreference.refreshToken, object : WebServiceListener {
                        override fun response(jsonObject: JSONObject?) {
                            // The new tokens are stored with validities computed from the same
                            // timestamp; if the access validity is still not past it, the user
                            // goes to login.
                            sharedPreference.setIDAMLoginInfo(jsonObject!!, timestamp)
                            if (sharedPreference.accessTokenValidity > timestamp) {
                                userInfo(sharedPreference.tokenType!!, sharedPreference.accessToken!!)
                            } else {
                                splashInterface.error(LoginFn.ERROR.OTHERS)
                            }
                        }

                        override fun error(title: String, message: String) {
                            // A failed refresh while online counts as a rejected token and leads
                            // to login; offline it offers Retry.
                            if (WebService.isConnectedToInternet(this@SplashActivity)) {
                                splashInterface.error(LoginFn.ERROR.OTHERS)
                            } else {
                                splashInterface.internet(title, message)
                            }
                        }
                    })
                } else {
                    splashInterface.error(LoginFn.ERROR.OTHERS)
                }
            }

            override fun error(title: String, message: String) {
                splashInterface.internet(title, message)
            }
        })
    }

    private fun userInfo(tokenType: String, accessToken: String) {
        LoginFn.userinfo(this, tokenType, accessToken, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                // privacyState reads the ssdsId and userId that this sets.
                UserIdamData.getInstance().setJson(jsonObject!!)
                privacyState()
            }

            override fun error(title: String, message: String) {
                splashInterface.internet(title, message)
            }
        })
    }

    /**
     * A student who has not approved the privacy policy gets it (text from the asset host) before
     * the welcome screen.
     */
    private fun privacyState() {
        val idamData = UserIdamData.getInstance()
        WebService.getState(this, idamData.ssdsId, TAG, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                // A missing key reads as false, so the policy is shown.
                if (jsonObject!!.optBoolean("privacyPolicyApprove")) {
                    WelcomeScreenHelper.openWelcomeScreen(this@SplashActivity, idamData.ssdsId, idamData.userId, object : WebServiceListener {
                        override fun response(jsonObject: JSONObject?) {
                            splashInterface.success()
                        }

                        override fun error(title: String, message: String) {
                            splashInterface.internet(title, message)
                        }
                    })
                } else {
                    WebService.getPrivacyPolicy(this@SplashActivity, TAG, object : WebServiceListener {
                        override fun response(jsonObject: JSONObject?) {
                            // The policy JSON is kept on the shared UserData before the policy
                            // screen starts, and then this screen finishes.
                            ApplicationClass.instance!!.userDataInstance.privacyPolicyJson = jsonObject
                            startActivity(Intent(this@SplashActivity, DeclarePrivacyActivity::class.java))
                            finish()
                        }

                        override fun error(title: String, message: String) {
                            splashInterface.internet(title, message)
                        }
                    })
                }
            }

            override fun error(title: String, message: String) {
                splashInterface.internet(title, message)
            }
        })
    }

    /**
     * Dotted version numbers compared part by part, e.g. "1.10" is newer than "1.9".
     */
    private fun isNewer(latest: String, current: String): Boolean {
        // Parts that are not numbers count as 0, and the shorter list is padded with 0. So "1.0"
        // and "1" are equal and give false, and "2.3" against "2.3.1" differs at the third part, 0
        // - 1, which also gives false.
        val l = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val c = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(l.size, c.size)) {
            val diff = l.getOrElse(i) { 0 } - c.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    companion object {
        /**
         * Tag passed with each web service request made here.
         */
        val TAG = SplashActivity::class.java.simpleName
    }
}
