/*
 * Builds the app's modal prompts: yes/no confirmations for exiting and logging out, a
 * forced-logout notice, a route to this app's system settings page, a custom allow/deny dialog,
 * and two notices for an expelled student. Every dialog is set non-cancelable, so the user leaves
 * it only through its buttons or, for expelledDialog, a timed move. Results go back through
 * Listener callbacks or are acted on directly through DashboardActivity, WelcomeScreenHelper and
 * ChatHelper.
 */
package lib.wallstreetenglish.dc.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.Window
import android.widget.TextView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper

object Dialog {
    /**
     * Yes marks a DashboardActivity as closed, then finishAffinity finishes this activity and
     * those below it in the task that share its affinity; any other Activity is only finished.
     */
    fun showExitMessage(context: Activity) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setMessage("Are you sure want to exit?").setCancelable(false)
                    .setPositiveButton("Yes") { _, _ ->
                        (context as? DashboardActivity)?.isActivityClosed = true
                        context.finishAffinity()
                    }.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            // The try covers only building and showing the dialog; the button lambdas run later,
            // outside it, so their exceptions are not caught here.
            e.printStackTrace()
        }
    }

    /**
     * Settings opens the system app-details page for this package and then calls
     * listener.positive(); cancel only dismisses and calls no listener method. The returned dialog
     * is already showing, so a caller can keep it to dismiss it later.
     */
    fun permissionSetting(activity: Activity, message: String, listener: Listener): AlertDialog {
        val dialog: AlertDialog

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Settings")
                { dialog, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the settings page in its
                    // own task that leaves no history entry or recents card once the user leaves
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    activity.startActivity(intent)
                    // startActivity does not wait, so positive() fires right away, not when the
                    // user returns from settings.
                    listener.positive()
                    dialog.cancel()
                }.setNegativeButton("cancel") { dialog, _ -> dialog.cancel() }
        dialog = builder.create()
        dialog.show()
        return dialog
    }

    /**
     * Callbacks shared by permissionSetting and MobileDataAttentionDialog; each dialog calls only
     * the methods that match its own buttons.
     */
    interface Listener {
        fun positive()
        fun neutral()
        fun negative()
    }

    /*
    * To inform user to use wifi or mobile data
    * */
    fun MobileDataAttentionDialog(activity: Activity, message: String, listener: Listener): android.app.Dialog {
        // A plain Dialog with a custom layout, so the title feature is removed before
        // setContentView, and the views below are looked up in the dialog, not the activity.
        val dialog = android.app.Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.mobile_data_attention_dialog)

        val tv_attention = dialog.findViewById<TextView>(R.id.tv_attention)
        val tv_attention_desc = dialog.findViewById<TextView>(R.id.tv_attention_desc)
        val allow = dialog.findViewById<TextView>(R.id.allow)
        val deny = dialog.findViewById<TextView>(R.id.deny)
        // getInstance() is asserted non-null with !!, so this throws if the application instance
        // is not yet available.
        tv_attention.typeface = ApplicationClass.getInstance()!!.typeface
        tv_attention_desc.typeface = ApplicationClass.getInstance()!!.typeface
        allow.typeface = ApplicationClass.getInstance()!!.bold
        deny.typeface = ApplicationClass.getInstance()!!.bold

        // Allow reports positive() and Deny reports negative(); each tints the tapped label with
        // colorPrimary, calls the listener and then cancels the dialog.
        allow.setOnClickListener {
            allow.setTextColor(activity.resources.getColor(R.color.colorPrimary))
            listener.positive()
            dialog.cancel()
        }
        deny.setOnClickListener {
            deny.setTextColor(activity.resources.getColor(R.color.colorPrimary))
            listener.negative()
            dialog.cancel()
        }

        dialog.show()
        return dialog
    }


    /*
    * To inform the student that they were expelled; moves on to the expelled page after a delay or on tap
    * */
    fun expelledDialog(activity: Activity): android.app.Dialog {
        // Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread such as the UI thread, and the delayed move runs there.
        val mHandler = Handler()
        // Unchecked cast: any Activity that is not a DashboardActivity throws ClassCastException
        // here.
        val expelledActivity = activity as DashboardActivity
        val dialog = android.app.Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.expel_dialog)

        val tv_attention = dialog.findViewById<TextView>(R.id.tv_attention)
        val tv_attention_desc = dialog.findViewById<TextView>(R.id.tv_attention_desc)
        val allow = dialog.findViewById<TextView>(R.id.allow)
        tv_attention.text = activity.getString(R.string.expelled_dialog_title)
        tv_attention_desc.text = activity.getString(R.string.expelled_dialog_msg)
        tv_attention.typeface = ApplicationClass.getInstance()!!.typeface
        tv_attention_desc.typeface = ApplicationClass.getInstance()!!.typeface

        // One Runnable instance serves both the timer and the tap, which lets the tap remove the
        // pending timer by reference.
        val passRunnable = Runnable { expelledActivity.dashboardHelper.moveToExpelledPage(dialog,expelledActivity) }

        allow.setOnClickListener {
            // Removing the callback first keeps the delayed runnable from repeating the move after
            // a tap.
            mHandler.removeCallbacks(passRunnable)
            expelledActivity.dashboardHelper.moveToExpelledPage(dialog,expelledActivity)
        }

        // If not tapped, the same move runs automatically after DIALOG_TIME_EXPELL ms (5 seconds).
        mHandler.postDelayed(passRunnable, AppConstants.DIALOG_TIME_EXPELL.toLong())

        dialog.show()
        expelledActivity.dashboardHelper.callHandler(dialog,expelledActivity)


        // The returned dialog is already showing, with its timer still pending unless tapped.
        return dialog
    }

    /*
    * To show student expelled message
    * */
    fun showExpelledMessage(activity: DashboardActivity) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.expelled_dialog_title).setMessage(R.string.expelled_dialog_msg)
                    .setCancelable(false)
                    .setPositiveButton("Ok") { dialog, _ ->
                        dialog.cancel()
                        activity.logoutWhenExpelled()
                        // Ok dismisses first, logs the expelled user out, then opens
                        // WelcomeScreenHelper with STUDENT_EXPELLED true, CLASS_UNAVAILABLE false
                        // and an empty SCHEDULE_DATA.
                        val intent = Intent(activity, WelcomeScreenHelper::class.java)
                        intent.putExtra(WelcomeScreenHelper.SCHEDULE_DATA, "")
                        intent.putExtra(WelcomeScreenHelper.CLASS_UNAVAILABLE, false)
                        intent.putExtra(WelcomeScreenHelper.STUDENT_EXPELLED, true)
                        activity.startActivity(intent)
                    }
            val alert = builder.create()
            alert.show()
            // Unlike expelledDialog, this sets no timer of its own and hands the AlertDialog
            // itself to callHandler, after show().
            activity.dashboardHelper.callHandler(alert, activity)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /*
    * To show logout alert to the user
    * */
    fun showLogoutMessage(activity: Activity) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage("Are you sure you want to logout from the app?").setCancelable(false)
                    .setPositiveButton("Yes") { _, _ ->
                        Analytics.getInstance().sendEvent(activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.FORCE_LOGOUT)
                        // Only a DashboardActivity is flagged closed and logs out through its own
                        // logout(); any other activity goes through WelcomeScreenHelper.logout.
                        // ChatHelper.removeInstance runs in both branches, after the logout call.
                        if (activity is DashboardActivity) {
                            activity.isActivityClosed = true
                            activity.logout()
                        } else
                            WelcomeScreenHelper.logout(activity)
                        ChatHelper.removeInstance()
                    }.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /*
    * To show authentication failed
    * */
    fun showAuthenticationFailureMessage(activity: Activity) {
        try {
            val builder = AlertDialog.Builder(activity)
            // With a single Logout button and setCancelable(false), the user cannot leave this
            // dialog without logging out.
            builder.setMessage("Something went wrong.").setCancelable(false)
                    .setPositiveButton("Logout") { _, _ ->
                        Analytics.getInstance().sendEvent(activity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.FORCE_LOGOUT)
                        // Same branching as showLogoutMessage, except isActivityClosed is not set
                        // before DashboardActivity.logout().
                        if (activity is DashboardActivity)
                            activity.logout()
                        else
                            WelcomeScreenHelper.logout(activity)
                        ChatHelper.removeInstance()
                    }
            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
