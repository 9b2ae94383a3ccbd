/*
 * Handles a dashboard's loss and return of network, its microphone permission and its expulsion
 * exit, working on the DashboardActivity passed to each method and on the global Flags.
 * showInternetCheckAlert picks Wi-Fi first, then mobile data if the shared preference allows it,
 * and otherwise falls to noInternet, which ends the socket and video session and shows the offline
 * snackbar. On a later reconnect it ends the socket, reconnects the video session and calls
 * loginCall. On success, loginCall either leaves for the welcome screen or rebuilds the current
 * fragment through internetSwitchScreen. While the dashboard is in the background it defers that
 * rebuild by setting Flags.isChangedScreen for reconnectSwitchScreen, then reinitialises the
 * socket. Expulsion runs through callHandler's delayed expelRunnable into moveToExpelledPage.
 */
package lib.wallstreetenglish.dc.dashboardHelper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.broardcastreceiver.ConnectivityReceiver
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.socket.SocketBridge
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.PermissionCheck
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import org.json.JSONObject

class DashboardHelper {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this helper, so
     * expelRunnable runs there; building it on a thread with no Looper throws.
     */
    val handler: Handler = Handler()
    /**
     * Acts on the dialog last given to callHandler, or else the alertDialog field, and on the static
     * DashboardActivity.activity rather than any argument. It does nothing while neither dialog
     * is set.
     */
    val expelRunnable: Runnable = object: Runnable {
        override fun run() {
            val dialog: Dialog? = expelDialog ?: alertDialog
            if (dialog != null) {
                // DashboardActivity.activity may be null; moveToExpelledPage then still cancels
                // the dialog and sends logs, but starts and finishes nothing.
                moveToExpelledPage(dialog, DashboardActivity.activity)
            }
        }
    }

    /**
     * Holds the latest dialog from showInternetAlertDialog; showInternetCheckAlert dismisses it
     * when a connection comes back, and expelRunnable falls back to it.
     */
    var alertDialog: AlertDialog? = null

    /**
     * Set by callHandler and read by expelRunnable; it stays set after the expel runs.
     */
    private var expelDialog: Dialog? = null

    /**
     * Locks on this helper, as do reconnectSwitchScreen, showInternetCheckAlert and loginCall; the
     * lock is reentrant, so loginCall's success callback can call this on the same thread.
     */
    @Synchronized
    fun internetSwitchScreen(dashboardActivity: DashboardActivity) {

        // Without userData there is nothing to switch to, but the quick-tip check at the end still
        // runs.
        if (dashboardActivity.userData != null) {
            /**
             *  If the user's current fragment differs from the shown one, switch to it
             */
            if (dashboardActivity.userData!!.currentFragment != SwitchFragmentManager.getInstance().getCurrentFragment()) {

                Log.d(DashboardActivity.TAG, "getCurrentFragment AV Screen ")
                // Passes the user's target fragment id and the activity's support FragmentManager
                // for frame_container; the id was just compared with SwitchFragmentManager's
                // current one.
                SwitchFragmentManager.getInstance().withoutCondition(R.id.frame_container,
                        dashboardActivity.getSupportFragmentManager(),
                        dashboardActivity.userData!!.currentFragment, dashboardActivity)

                // After each switch or reload the people icon is refreshed from isPeopleClicked so
                // it matches the screen now shown.
                dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)

            } else {
                /**
                 *  Otherwise reload the current AV, whiteboard or screen share screen
                 */
                if (dashboardActivity.userData!!.currentFragment == SwitchFragmentManager.AV) {
                    // Only AV, WHITEBOARD and SCREEN_SHARE are reloaded; any other current id
                    // leaves both the screen and the people icon unchanged.
                    SwitchFragmentManager.getInstance().ReloadAVScreen(R.id.frame_container,
                            dashboardActivity.getSupportFragmentManager(),
                            dashboardActivity.userData!!.currentFragment, dashboardActivity)
                    dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                } else if (dashboardActivity.userData!!.currentFragment == SwitchFragmentManager.WHITEBOARD) {
                    SwitchFragmentManager.getInstance().ReloadWhiteBoardScreen(R.id.frame_container,
                            dashboardActivity.getSupportFragmentManager(),
                            dashboardActivity.userData!!.currentFragment, dashboardActivity)
                    dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                } else if (dashboardActivity.userData!!.currentFragment == SwitchFragmentManager.SCREEN_SHARE) {
                    SwitchFragmentManager.getInstance().ReloadScreenShareScreen(R.id.frame_container,
                            dashboardActivity.getSupportFragmentManager(),
                            dashboardActivity.userData!!.currentFragment, dashboardActivity)
                    dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)
                }
            }
        }

        // The quick-tip help screen is reshown only while the internet flag is set.
        if (Flags.isQuickTipScreen && Flags.isInterNetConnected) {
            dashboardActivity.quickTipHelper.showHelpScreen(true, dashboardActivity)
        }
    }

    /**
     *  If internet reconnects it hides the RelativeLayout "No Internet connection", and Progress Bar
     */
    @Synchronized
    fun reconnectSwitchScreen(dashboardActivity: DashboardActivity) {
        Log.d(DashboardActivity.TAG, "on connected current time" + UserData.currentTime)
        // The non-null assertions on these views throw if the activity has not bound them yet.
        dashboardActivity.noInternetConnection!!.visibility = View.GONE
        dashboardActivity.pBarInternet!!.visibility = View.GONE

        dashboardActivity.linear_bottommenu!!.visibility = View.VISIBLE
        // Applies the switch that loginCall deferred while the dashboard was in the background,
        // and does so only in the foreground. Clearing isChangedScreen afterwards stops a second
        // call from switching again.
        if (Flags.isChangedScreen && !Flags.isDashboardBackground) {

            SwitchFragmentManager.getInstance().setScreenChange(R.id.frame_container,
                    dashboardActivity.getSupportFragmentManager(),
                    dashboardActivity.userData!!.currentFragment, dashboardActivity)

            dashboardActivity.updatePeopleIcon(SwitchFragmentManager.getInstance().isPeopleClicked)


            Flags.isChangedScreen = false
        }
    }

    /**
     *  This function, checks whether Audio is on/off and what permission user had granted.
     *
     */
    fun audioPermissionCheck(dashboardActivity: DashboardActivity) {

        // Acts as a toggle: with audio off it tries to turn it on, and with audio on it turns it
        // off for a published publisher. Flags.isTeacherMute blocks every change in both
        // directions, including the permission request.
        if (!Flags.isAudioOn) {

            when (PermissionCheck.hasPermissions(dashboardActivity, Manifest.permission.RECORD_AUDIO)) {
                PermissionCheck.TYPE.PERMITTED ->
                    if (!Flags.isTeacherMute) {
                        dashboardActivity.videoAudioWrapper.audioOn(dashboardActivity)
                    }
                PermissionCheck.TYPE.CAN_ASK ->
                    if (!Flags.isTeacherMute) {
                        // The result comes back to the activity's permission callback with
                        // AUDIO_REQUEST; audio is forced off until then.
                        ActivityCompat.requestPermissions(dashboardActivity,
                                arrayOf(Manifest.permission.RECORD_AUDIO),
                                DashboardActivity.AUDIO_REQUEST)
                        dashboardActivity.videoAudioWrapper.audioOff(dashboardActivity)

                    }
                PermissionCheck.TYPE.CANT_ASK ->
                    if (!Flags.isTeacherMute) {
                        dashboardActivity.videoAudioWrapper.audioOff(dashboardActivity)
                        // Only the positive answer changes state, by setting
                        // Flags.isWentForPerSet; negative and neutral do nothing.
                        lib.wallstreetenglish.dc.utils.Dialog.permissionSetting(dashboardActivity,
                                "Enable Audio Permission from settings",
                                object : lib.wallstreetenglish.dc.utils.Dialog.Listener {
                                    override fun positive() {
                                        Flags.isWentForPerSet = true
                                    }

                                    override fun negative() {

                                    }

                                    override fun neutral() {

                                    }

                                })
                    }
            }


        } else {
            // Both conditions are needed: a publisher that is not yet published keeps its audio.
            if (Flags.isPublished && dashboardActivity.videoAudioWrapper.isPublisher) {
                 if (!Flags.isTeacherMute) {
                     dashboardActivity.videoAudioWrapper.audioOff(dashboardActivity)
                 }
            }

        }
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites alertDialog, so only the latest
     * one is dismissed on reconnect.
     */
    fun showInternetAlertDialog(dashboardActivity: DashboardActivity) {


        val builder = AlertDialog.Builder(dashboardActivity)
        builder.setTitle("No internet connection!")
                .setMessage("You are not connected to internet. Please connect to internet and try again.")
                .setCancelable(false)

                .setPositiveButton("Settings",
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            dashboardActivity.startActivityForResult(
                                    Intent(Settings.ACTION_SETTINGS), 1)
                            // Settings opens the system settings screen for a result with request
                            // code 1, then closes this dialog.
                            dialogInterface.cancel()
                        })
                .setNegativeButton("cancel",
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            dialogInterface.cancel()

                            // Cancel retries the connection only while the flag still reports no
                            // internet.
                            if (!Flags.isInterNetConnected) {
                                dashboardActivity.checkConnection()
                            }
                        })

        val alert = builder.create()

        alertDialog = alert
        alert.show()
    }


    /**
     *
     * This shows a custom Snack bar, saying no internet connection
     */

    fun showSnackBar(dashboardActivity: DashboardActivity) {
        Log.d(DashboardActivity.TAG, "navigationView size " + dashboardActivity.navigationView!!.menu.size())
        // Shows the dummuyItem menu entry while offline; showInternetCheckAlert and loginCall hide
        // it again on reconnect.
        dashboardActivity.navigationView!!.menu.findItem(R.id.dummuyItem).isVisible = true
        // LENGTH_INDEFINITE keeps the bar up until a reconnect path calls mSnackBar.dismiss();
        // each call builds a new Snackbar and replaces mSnackBar.
        dashboardActivity.mSnackBar = Snackbar.make(dashboardActivity.parentLayout!!, "No internet connection", Snackbar.LENGTH_INDEFINITE)
                .setAction("Check", View.OnClickListener { view ->
                    if (!ConnectivityReceiver.isWifiConnected && !ConnectivityReceiver.isMobileDataConnected) {
                        // The Check action picks by layer. With no Wi-Fi or mobile link at all it
                        // opens the settings dialog. With a link but no internet flag it calls
                        // checkConnection. Otherwise noInternet runs again and rebuilds this bar.
                        showInternetAlertDialog(dashboardActivity)
                    } else if (!Flags.isInterNetConnected) {
                        dashboardActivity.checkConnection()
                    } else {
                        dashboardActivity.dashboardHelper.noInternet(dashboardActivity)
                    }

                })

        dashboardActivity.mSnackBar!!.setActionTextColor(dashboardActivity.resources.getColor(R.color.snackar_action))


        val sbView = dashboardActivity.mSnackBar!!.view
        // snackbar_text is the Material library's message TextView id, recoloured white here.
        val textView = sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(dashboardActivity.resources.getColor(R.color.white))
        if (!dashboardActivity.mSnackBar!!.isShown) {
            dashboardActivity.mSnackBar!!.show()

        }

    }


    /**
     *  Below function both does, both Permission and Audio on/off action

     */
    fun permissionCheck(isMuted: Boolean, dashboardActivity: DashboardActivity) {

        // Unlike audioPermissionCheck, this ignores isAudioOn and isTeacherMute. With permission
        // it applies isMuted through remoteMuteAudioOnOff; otherwise it forces audio off while
        // asking or while showing the settings dialog.
        when (PermissionCheck.hasPermissions(dashboardActivity, Manifest.permission.RECORD_AUDIO)) {
            PermissionCheck.TYPE.PERMITTED -> {
                dashboardActivity.videoAudioWrapper.remoteMuteAudioOnOff(isMuted, dashboardActivity)

            }
            PermissionCheck.TYPE.CAN_ASK -> {
                ActivityCompat.requestPermissions(dashboardActivity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        DashboardActivity.AUDIO_REQUEST)
                dashboardActivity.videoAudioWrapper.audioOff(dashboardActivity)

            }
            PermissionCheck.TYPE.CANT_ASK -> {
                dashboardActivity.videoAudioWrapper.audioOff(dashboardActivity)
                lib.wallstreetenglish.dc.utils.Dialog.permissionSetting(dashboardActivity,
                        "Enable Audio Permission from settings",
                        object : lib.wallstreetenglish.dc.utils.Dialog.Listener {
                            override fun positive() {
                                // As in audioPermissionCheck, only the positive answer records the
                                // trip to settings.
                                Flags.isWentForPerSet = true
                            }

                            override fun negative() {

                            }

                            override fun neutral() {

                            }
                        })
            }
        }

    }

    fun moveToExpelledPage(alertDialog: Dialog, dashboardActivity: DashboardActivity?) {
        // Order matters. Pending expel runs are removed first so a queued one cannot repeat this
        // exit; then the dialog is cancelled and the user logged out, and the welcome screen
        // starts before finish().
        handler.removeCallbacks(expelRunnable)
        alertDialog.cancel()
        dashboardActivity?.logoutWhenExpelled()
        dashboardActivity?.isActivityClosed = true
        if (dashboardActivity != null) {
            val intent = Intent(dashboardActivity, WelcomeScreenActivity::class.java)
            // The extras tell the welcome screen the student was expelled, with an empty schedule
            // and both the unavailable and ended flags false.
            intent.putExtra(WelcomeScreenHelper.SCHEDULE_DATA, "")
            intent.putExtra(WelcomeScreenHelper.CLASS_UNAVAILABLE, false)
            intent.putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, true)
            intent.putExtra(WelcomeScreenHelper.SESSION_ENDED, false)
            dashboardActivity.startActivity(intent)
        }
        // The non-null assertion throws if there is no application instance; logs are sent even
        // when the activity is null.
        val appInstance: ApplicationClass = ApplicationClass.getInstance()!!
        appInstance.sendLogs()
        dashboardActivity?.finish()
    }

    /**
     * The given dialog is the one the expel cancels; the activity argument is unused. The expel
     * runs after AppConstants.DIALOG_TIME_EXPELL milliseconds
     * on the handler's thread. Each call queues another run, and moveToExpelledPage removes every
     * pending one.
     */
    fun callHandler(alertDialog: Dialog, dashboardActivity: DashboardActivity) {
        expelDialog = alertDialog
        // For example, two calls within the delay queue two runs of the same Runnable; the first
        // one reaches moveToExpelledPage, whose removeCallbacks drops the second.
        handler.postDelayed(expelRunnable, AppConstants.DIALOG_TIME_EXPELL.toLong())
    }

    /**
     *
     *  This function does the login functionality, if wifi or data is connected to the mobile.
     *  if not shows No Internet Popup interface
     *
     */
    @Synchronized
    fun showInternetCheckAlert(isWifiConnected: Boolean, isMobileDataConnected: Boolean, dashboardActivity: DashboardActivity) {
        Log.i(DashboardActivity.TAG, "Networkalert isWifiConnected$isWifiConnected")
        // Wi-Fi wins over mobile data. Mobile data counts only when shouldUseMobileDataInDC is
        // true, so with that preference off a mobile-only link goes to noInternet.
        if (isWifiConnected) {

            // isWifiAlreadyConnectedInApp makes repeated Wi-Fi events do nothing until noInternet
            // or the mobile branch clears it. For example, two Wi-Fi callbacks in a row reconnect
            // once.
            if (!Flags.isWifiAlreadyConnectedInApp) {
                dashboardActivity.disconnectNetwork()
                Log.d(DashboardActivity.TAG, "Wifi Internet Connected.")
                Flags.isInterNetConnected = true

                if (Flags.isQuickTipScreen) {
                    dashboardActivity.quickTipHelper.showHelpScreen(true, dashboardActivity)
                }

                // The first connection event only clears isFirstTime. Later ones end the socket,
                // reconnect the video session and log in again through loginCall, whose success
                // builds a new socket listener.
                if (!Flags.isFirstTime) {
                    if (dashboardActivity.socketBridge != null) {
                        dashboardActivity.socketBridge?.callEndSocket()
                    }
                    dashboardActivity.videoAudioWrapper.reconnectSession(dashboardActivity)
                    dashboardActivity.dashboardHelper.loginCall(dashboardActivity)
                }
                Flags.isFirstTime = false
                if (alertDialog != null) {
                    alertDialog?.dismiss()
                }
                // The snackbar exists only after an offline spell; it is dismissed and the offline
                // layout shows its progress bar until reconnectSwitchScreen hides it.
                if (dashboardActivity.mSnackBar != null) {
                    dashboardActivity.mSnackBar?.dismiss()
                    dashboardActivity.navigationView!!.menu.findItem(R.id.dummuyItem).isVisible = false
                    dashboardActivity.linear_bottommenu!!.visibility = View.GONE
                    dashboardActivity.showNoInternet()
                    dashboardActivity.pBarInternet!!.visibility = View.VISIBLE
                    dashboardActivity.imgInternetConnection!!.visibility = View.GONE
                }
                // The two flags are set as opposites, so moving from mobile data to Wi-Fi counts
                // as new and runs the reconnect again.
                Flags.isWifiAlreadyConnectedInApp = true
                Flags.isMobileDataAlreadyConnectedInApp = false


                /**
                 *  Re-sends the raised hand state after reconnecting
                 */

                dashboardActivity.onHandriseClicked(true)

            }
        } else if (isMobileDataConnected && dashboardActivity.sharedPreference!!.shouldUseMobileDataInDC()) {

            // Mirrors the Wi-Fi branch, guarded by its own flag.
            if (!Flags.isMobileDataAlreadyConnectedInApp) {
                dashboardActivity.disconnectNetwork()
                Log.d(DashboardActivity.TAG, "Mobile Data Internet Connected.")

                Flags.isInterNetConnected = true

                if (Flags.isQuickTipScreen) {
                    dashboardActivity.quickTipHelper.showHelpScreen(true, dashboardActivity)
                }

                if (!Flags.isFirstTime) {
                    if (dashboardActivity.socketBridge != null) {
                        dashboardActivity.socketBridge?.callEndSocket()
                    }
                    dashboardActivity.videoAudioWrapper.reconnectSession(dashboardActivity)
                    dashboardActivity.dashboardHelper.loginCall(dashboardActivity)
                }
                Flags.isFirstTime = false
                if (alertDialog != null) {
                    alertDialog?.dismiss()
                }
                if (dashboardActivity.mSnackBar != null) {
                    dashboardActivity.mSnackBar?.dismiss()
                    dashboardActivity.navigationView!!.menu.findItem(R.id.dummuyItem).isVisible = false
                    dashboardActivity.linear_bottommenu!!.visibility = View.GONE
                    dashboardActivity.showNoInternet()
                    dashboardActivity.pBarInternet!!.visibility = View.VISIBLE
                    dashboardActivity.imgInternetConnection!!.visibility = View.GONE
                }
                // Opposite of the Wi-Fi branch: moving from Wi-Fi to mobile data also runs a full
                // reconnect.
                Flags.isWifiAlreadyConnectedInApp = false
                Flags.isMobileDataAlreadyConnectedInApp = true

                dashboardActivity.onHandriseClicked(true)

            }
        } else {
            // Also reached when only mobile data is up but its use is turned off in preferences.
            noInternet(dashboardActivity)

        }

    }


    /**
     *
     *  Ends the socket and the video session, shows the no internet layout and
     *  the no internet snack bar.
     *
     */

    fun noInternet(dashboardActivity: DashboardActivity) {
        if (dashboardActivity.socketBridge != null) {
            dashboardActivity.socketBridge?.callEndSocket()
        }
        // Clearing both flags lets the next Wi-Fi or mobile event in showInternetCheckAlert run a
        // full reconnect.
        Flags.isWifiAlreadyConnectedInApp = false
        Flags.isMobileDataAlreadyConnectedInApp = false
        dashboardActivity.linear_bottommenu!!.visibility = View.GONE
        // The progress bar is hidden and the offline icon shown, the reverse of what the reconnect
        // branches set.
        dashboardActivity.pBarInternet!!.visibility = View.GONE
        dashboardActivity.showNoInternet()
        dashboardActivity.imgInternetConnection!!.visibility = View.VISIBLE
        dashboardActivity.disconnectNetwork()
        dashboardActivity.videoAudioWrapper.disconnectOpentokSession(dashboardActivity)
        // Hides the soft keyboard only when a view has focus, since its window token is needed to
        // do so.
        val view = dashboardActivity.currentFocus
        if (view != null) {
            val `in` = dashboardActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            `in`.hideSoftInputFromWindow(view.windowToken, 0)
        }
        showSnackBar(dashboardActivity)

        // Drops any pending TEACHER_TO_RETURN and SCREEN_SHARE_WAITING notices.
        if (dashboardActivity.notificationLayout != null) {
            dashboardActivity.notificationLayout?.removeNotification(NotificationData.Type.TEACHER_TO_RETURN)
            dashboardActivity.notificationLayout?.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING)
        }
    }


    @Synchronized
    fun loginCall(dashboardActivity: DashboardActivity) {
        // Any exception thrown while starting the login, such as a null activityId hitting its
        // non-null assertion, is handled as no internet.
        try {
            // Without userData nothing happens, not even noInternet.
            if (dashboardActivity.userData != null) {

                LoginFn.login(dashboardActivity, dashboardActivity.userData!!.userId, dashboardActivity.userData!!.activityId!!,
                        object : LoginFn.LoginInterface {
                            override fun success() {
                                // A finishing activity ignores a successful login.
                                if (dashboardActivity.isFinishing) {
                                } else {
                                    Log.d(DashboardActivity.TAG, "Done Reconnect App ")
                                    val appInstance: ApplicationClass = ApplicationClass.getInstance()!!

                                    // The checks run in order: session ended, then expelled, then
                                    // still connected. Each ending leads to exactly one outcome.
                                    if (appInstance.userDataInstance.didSessionEnded()) {
                                        dashboardActivity.logoutWithoutRedirecting()
                                        val intent = Intent(dashboardActivity, WelcomeScreenActivity::class.java)
                                        intent.putExtra(WelcomeScreenHelper.SESSION_ENDED, true)
                                        intent.putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, false)
                                        dashboardActivity.startActivity(intent)
                                    } else if (appInstance.userDataInstance.isUserExpelled()) {
                                        dashboardActivity.logoutWhenExpelled()
                                        val intent = Intent(dashboardActivity, WelcomeScreenActivity::class.java)
                                        intent.putExtra(WelcomeScreenHelper.SESSION_ENDED, false)
                                        intent.putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, true)
                                        dashboardActivity.startActivity(intent)
                                    } else if ((ConnectivityReceiver.isWifiConnected
                                                    || ConnectivityReceiver.isMobileDataConnected && dashboardActivity.sharedPreference!!.shouldUseMobileDataInDC())) {


                                        // In the background the switch is deferred:
                                        // isChangedScreen and isInternetReconnected are set for
                                        // reconnectSwitchScreen to apply later.
                                        if (!Flags.isDashboardBackground) {
                                            Log.d(DashboardActivity.TAG, "isDashboardBackground false")
                                            Flags.isChangedScreen = false
                                            internetSwitchScreen(dashboardActivity)
                                        } else {
                                            Log.d(DashboardActivity.TAG, "isDashboardBackground true")
                                            Flags.isChangedScreen = true
                                            SwitchFragmentManager.getInstance().isInternetReconnected = true
                                        }
                                        if (dashboardActivity.mSnackBar != null) {
                                            dashboardActivity.mSnackBar?.dismiss()
                                        }
                                        dashboardActivity.navigationView!!.menu.findItem(R.id.dummuyItem).isVisible = false
                                        dashboardActivity.showNoInternet()
                                        dashboardActivity.pBarInternet!!.visibility = View.VISIBLE
                                        dashboardActivity.imgInternetConnection!!.visibility = View.GONE
                                        // The listener forwards every socket JSON response to
                                        // socketHandler with this activity, and it is registered
                                        // before init is called.
                                        dashboardActivity.socketBridge!!.setVideoListener(object : SocketBridge.WebServiceHandlerListener {
                                            override fun response(obj: JSONObject) {
                                                Log.d(DashboardActivity.TAG, obj.toString())
                                                dashboardActivity.socketHandler.response(obj, dashboardActivity)
                                            }
                                        })
                                        dashboardActivity.socketBridge!!.init(dashboardActivity)

                                        // UpdateNse takes the static DashboardActivity.activity
                                        // and is skipped when that is null, while activityId and
                                        // userData come from the argument.
                                        val activity: DashboardActivity? = DashboardActivity.activity
                                        if (activity != null) {
                                            UpdateNse.updateNSE(activity, dashboardActivity.activityId!!,
                                                    DashboardActivity.TAG, dashboardActivity.userData!!)
                                        }

                                    } else {
                                        // If the link dropped again during login, this returns to
                                        // the offline state.
                                        noInternet(dashboardActivity)
                                    }
                                }

                            }

                            // Only ERROR.OTHERS falls back to noInternet; every other error type
                            // is ignored here.
                            override fun error(type: LoginFn.ERROR) {
                                when (type) {

                                    LoginFn.ERROR.OTHERS -> noInternet(dashboardActivity)

                                    else -> {}
                                }
                            }
                        })
            }
        } catch (e: Exception) {
            noInternet(dashboardActivity)
            e.printStackTrace()
        }

    }

}
