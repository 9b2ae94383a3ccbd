/*
 * Shows and hides the dashboard's top toolbar and bottom menu by animating their vertical
 * translation, with the shared Flags.isHideMenu deciding which way they slide. Each entry point
 * sets that flag, tells the video listener when a teacher has joined and no quick tip screen is
 * up, and then calls slideUpDown to move the views. A Handler posts rAutoHide after HIDETIME
 * milliseconds to hide the bars again. Only menuAutoHide builds that runnable; showTopBottomBar
 * and the removeCallbacks calls use whatever rAutoHide holds at the time.
 */
package lib.wallstreetenglish.dc.dashboardHelper

import android.os.Handler
import android.util.Log
import androidx.fragment.app.Fragment
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment

class HideTopBottomBar {

    private val TAG = "HideTopBottomBar"
    /**
     * Replaced on each menuAutoHide call that passes its checks, so removeCallbacks cancels only
     * the latest runnable.
     */
    var rAutoHide: Runnable? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * rAutoHide runs on that thread.
     */
    var handlerToautohide: Handler = Handler()

    fun hideTopBottomBar(
        hideTop: Boolean,
        dashboardActivity: DashboardActivity
    ) {
        Flags.isHideMenu = hideTop
        // This sets the notification offset first, but slideUpDown then sets it again to match the
        // flag.
        dashboardActivity.notificationLayout!!.animate().translationY(dashboardActivity.toolbar!!.height.toFloat())
        slideUpDown(dashboardActivity)
    }

    /**
     * Locks on this instance so two touches cannot interleave their flag flips.
     */
    @Synchronized
    fun showAutoHideClickEvent(dashboardActivity: DashboardActivity) {
        Log.d(TAG, "Touch click" + Flags.isHideMenu)
        // Toggles the bars. When they are hidden, it shows them and restarts the auto-hide timer.
        // When they are shown, it hides them and sets no timer.
        if (Flags.isHideMenu) {
            Flags.isHideMenu = false
            if (dashboardActivity.userData != null) {
                if (dashboardActivity.userData!!.isTeacherJoined && dashboardActivity.videoListener != null && !Flags.isQuickTipScreen) {
                    dashboardActivity.videoListener!!.onAutoHideMenu(
                        Flags.isHideMenu,
                        dashboardActivity.linear_bottommenu!!.height
                    )
                }
            }
            slideUpDown(dashboardActivity)
            // Cancels any pending hide so an older timer cannot hide the bars just after they
            // reappear.
            handlerToautohide.removeCallbacks(rAutoHide)
            if (!Flags.isDashboardBackground) {
                menuAutoHide(dashboardActivity)
            }
        } else {
            Flags.isHideMenu = true
            if (dashboardActivity.userData != null) {
                if (dashboardActivity.userData!!.isTeacherJoined && dashboardActivity.videoListener != null && !Flags.isQuickTipScreen) {
                    dashboardActivity.videoListener!!.onAutoHideMenu(
                        Flags.isHideMenu,
                        dashboardActivity.linear_bottommenu!!.height
                    )
                }
            }
            slideUpDown(dashboardActivity)
        }
    }

    fun showTopBottomBar(dashboardActivity: DashboardActivity) {
        Flags.isHideMenu = false
        if (dashboardActivity.userData != null) {
            if (dashboardActivity.userData!!.isTeacherJoined && dashboardActivity.videoListener != null && !Flags.isQuickTipScreen) {
                dashboardActivity.videoListener!!.onAutoHideMenu(
                    Flags.isHideMenu,
                    dashboardActivity.linear_bottommenu!!.height
                )
            }
        }
        slideUpDown(dashboardActivity)
        // Reposts the existing runnable without rebuilding it, so the chat and background checks
        // happen only inside the runnable itself.
        handlerToautohide.removeCallbacks(rAutoHide)
        handlerToautohide.postDelayed(rAutoHide, HIDETIME.toLong())
    }

    /**
     * When shown, the toolbar and bottom menu sit at 0 and the notification layout sits just below
     * the toolbar. When hidden, the toolbar moves up by its own height and the menu and mute row
     * move down by the menu height. For example, a 120 px menu gives +120 px, and the notification
     * layout rises to 0.
     */
    fun slideUpDown(dashboardActivity: DashboardActivity) {
        if (!Flags.isHideMenu) {
            dashboardActivity.toolBarView!!.animate().translationY(0F)
            dashboardActivity.linear_bottommenu!!.animate().translationY(0F)
            dashboardActivity.notificationLayout!!.animate().translationY(dashboardActivity.toolbar!!.height.toFloat())
            dashboardActivity.notifyMuteLinear!!.animate().translationY(0F)

        } else {
            dashboardActivity.toolBarView!!.animate()
                .translationY(-dashboardActivity.toolBarView!!.height.toFloat())
            dashboardActivity.linear_bottommenu!!.animate()
                .translationY(dashboardActivity.linear_bottommenu!!.height.toFloat())
            dashboardActivity.notificationLayout!!.animate().translationY(0F)
            dashboardActivity.notifyMuteLinear!!.animate()
                .translationY(dashboardActivity.linear_bottommenu!!.height.toFloat())
        }
    }

    fun menuAutoHide(dashboardActivity: DashboardActivity) {
        val fragment: Fragment? =
            dashboardActivity.supportFragmentManager.findFragmentById(R.id.frame_container)

        Log.d(
            TAG,
            "AutoHide Callback Not Added !isHideMenu: " + !Flags.isHideMenu + " !(fragment instanceof ChatListFragment): " + (fragment !is ChatListFragment) + " !(fragment instanceof ChatFragment): " + (fragment !is ChatFragment)
        )
        // No timer is set while the bars are hidden or while a chat fragment fills the container.
        if (!Flags.isHideMenu && fragment !is ChatListFragment && fragment !is ChatFragment) {
            rAutoHide = Runnable {
                val fragment1 =
                    dashboardActivity.supportFragmentManager.findFragmentById(R.id.frame_container)
                // Checks the fragment again when the timer fires, because the user may have opened
                // a chat during the delay.
                if (fragment1 !is ChatListFragment && fragment1 !is ChatFragment) {
                    // When the dashboard is in the background or a quick tip is showing, the flag
                    // stays false. slideUpDown then just reapplies the shown positions.
                    if (!Flags.isDashboardBackground && !Flags.isQuickTipScreen) {
                        Flags.isHideMenu = true
                        if (dashboardActivity.userData != null) {
                            if (dashboardActivity.userData!!.isTeacherJoined && dashboardActivity.videoListener != null && !Flags.isQuickTipScreen) {
                                dashboardActivity.videoListener!!.onAutoHideMenu(Flags.isHideMenu,
                                        dashboardActivity.linear_bottommenu!!.height)
                            }
                        }
                    }
                    slideUpDown(dashboardActivity)
                }
            }
            handlerToautohide.postDelayed(rAutoHide, HIDETIME.toLong())
            Log.d(TAG, "AutoHide Callback Added")
        } else {
            Log.d(TAG, "AutoHide Callback Not Added")
        }
    }

    companion object {
        /**
         * Delay in milliseconds, so 4000 is four seconds. It lives in the companion object, so
         * every instance shares it.
         */
        var HIDETIME = 4000
    }

}
