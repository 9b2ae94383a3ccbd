/*
 * Runs a six-step quick-tip overlay on a DashboardActivity. Opening the overlay disables the
 * drawer, and when a video listener exists it also shows the top and bottom bars and stops them
 * from auto-hiding. The current step is the activity's helpCount. updateUI shows only the tip
 * group whose index matches helpCount and hides the rest. Each tap on a tip advances the step, and
 * a tap on the last step or on skip closes the overlay through showHelpScreen(false).
 * Flags.isQuickTipScreen and Flags.isHideMenu carry the overlay and bar state that other code
 * reads.
 */
package lib.wallstreetenglish.dc.dashboardHelper

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.utils.Triangle

class QuickTipHelper : View.OnClickListener {
    /**
     * Set by the private showHelpScreen so onClick can reach the activity; while it is null,
     * onClick does nothing.
     */
    private var dashboardActivity: DashboardActivity? = null

    /**
     * With true, helpCount is left as it is, so the overlay shows whichever step the activity
     * already holds; showHelpScreenFirst resets it to 0 first.
     */
    fun showHelpScreen(isQuickTip: Boolean, dashboardActivity: DashboardActivity) {
        if (isQuickTip) {
            Flags.isQuickTipScreen = true
            dashboardActivity.setDrawerEnabled(false)
            if (dashboardActivity.videoListener != null) {
                Flags.isHideMenu = false
                dashboardActivity.hideTopBottomBar.slideUpDown(dashboardActivity)
                // Removing the pending rAutoHide runnable keeps the bars from sliding away again
                // while the overlay explains them.
                dashboardActivity.hideTopBottomBar.handlerToautohide.removeCallbacks(dashboardActivity.hideTopBottomBar.rAutoHide)
                // Reports the bars as shown (isHideMenu false) together with the current bottom
                // menu height.
                dashboardActivity.videoListener!!.onAutoHideMenu(Flags.isHideMenu, dashboardActivity.linear_bottommenu!!.height)
            }
            dashboardActivity.quickTipView!!.visibility = View.VISIBLE
            showHelpScreen(dashboardActivity)
        } else {
            Flags.isQuickTipScreen = false
            dashboardActivity.setDrawerEnabled(true)
            // Bars are hidden again only when the container is not showing ChatListFragment; with
            // the chat list showing, the bars stay as they are.
            if (dashboardActivity.supportFragmentManager
                    .findFragmentById(R.id.frame_container) !is ChatListFragment
            ) {
                Flags.isHideMenu = true
                dashboardActivity.hideTopBottomBar.slideUpDown(
                    dashboardActivity
                )
                if (dashboardActivity.videoListener != null) {
                    // Unlike the open path, the height passed here is 0.
                    dashboardActivity.videoListener!!.onAutoHideMenu(Flags.isHideMenu, 0)
                }
            }
            // 6 matches none of the indices 0 to 5 tested in updateUI, so the following call hides
            // every tip group.
            dashboardActivity.helpCount = 6
            updateUI(dashboardActivity)
            dashboardActivity.quickTipView!!.visibility = View.GONE
        }
    }

    /**
     * Always restarts at step 0. When isFirstTime is true the skip link is hidden, so the user has
     * to tap through all six tips.
     */
    fun showHelpScreenFirst(dashboardActivity: DashboardActivity, isFirstTime: Boolean = false) {
        dashboardActivity.helpCount = 0
        showHelpScreen(true, dashboardActivity)
        // Runs after showHelpScreen, so this visibility choice is applied on top of the overlay
        // that was just set up.
        dashboardActivity.findViewById<TextView>(R.id.txt_skip_quicktip).visibility = if (isFirstTime) View.GONE else View.VISIBLE
    }

    private fun showHelpScreen(dashboardActivity: DashboardActivity) {
        setFontStyle(dashboardActivity)
        // One helper instance handles taps for all six tip groups and for skip; onClick tells skip
        // apart by its view id.
        val onClickListener = this
        dashboardActivity.findViewById<LinearLayout>(R.id.lin_handrise_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<LinearLayout>(R.id.lin_menu_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<LinearLayout>(R.id.linear_video_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<LinearLayout>(R.id.linear_mute_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<LinearLayout>(R.id.linear_people_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<LinearLayout>(R.id.linear_messages_quicktip)
            .setOnClickListener(onClickListener)
        dashboardActivity.findViewById<TextView>(R.id.txt_skip_quicktip)
            .setOnClickListener(onClickListener)
        // Stored before updateUI and before any tap can arrive, because onClick depends on it.
        this.dashboardActivity = dashboardActivity
        updateUI(dashboardActivity)

        // The empty listener consumes taps on the overlay background so they do not reach the
        // dashboard views underneath.
        dashboardActivity.quickTipView?.setOnClickListener {
            //disable main layout
        }
    }

    private fun setFontStyle(dashboardActivity: DashboardActivity) {
        val typefaceSemiBold = ApplicationClass.getInstance()!!.typefaceSemiBold
        dashboardActivity.findViewById<TextView>(R.id.txt_menu_quicktip).setTypeface(typefaceSemiBold)
        dashboardActivity.findViewById<TextView>(R.id.txt_handraise_quicktip)
            .setTypeface(typefaceSemiBold)
        dashboardActivity.findViewById<TextView>(R.id.txt_camera_quicktip).setTypeface(typefaceSemiBold)
        dashboardActivity.findViewById<TextView>(R.id.txt_mute_quicktip).setTypeface(typefaceSemiBold)
        dashboardActivity.findViewById<TextView>(R.id.txt_people_quicktip)
            .setTypeface(typefaceSemiBold)
        dashboardActivity.findViewById<TextView>(R.id.txt_chats_quicktip).setTypeface(typefaceSemiBold)
        // The skip link gets the regular typeface, while the tip titles get semibold.
        dashboardActivity.findViewById<TextView>(R.id.txt_skip_quicktip)
            .setTypeface(ApplicationClass.getInstance()!!.typeface)
    }

    private fun closeQuickTip(dashboardActivity: DashboardActivity) {
        showHelpScreen(false, dashboardActivity)
    }

    /**
     * Exactly one group is visible for helpCount 0 to 5. For example, helpCount 2 shows only the
     * video group, and helpCount 6 hides them all.
     */
    private fun updateUI(dashboard: DashboardActivity) {
        setMenu(dashboard, if (dashboard.helpCount == 0) View.VISIBLE else View.GONE)
        setHandrise(dashboard, if (dashboard.helpCount == 1) View.VISIBLE else View.GONE)
        setVideo(dashboard, if (dashboard.helpCount == 2) View.VISIBLE else View.GONE)
        setMute(dashboard, if (dashboard.helpCount == 3) View.VISIBLE else View.GONE)
        setPeople(dashboard, if (dashboard.helpCount == 4) View.VISIBLE else View.GONE)
        setMessage(dashboard, if (dashboard.helpCount == 5) View.VISIBLE else View.GONE)
    }

    private fun setMenu(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.lin_menu_quicktip).visibility = visiblity
        dashboard.findViewById<FrameLayout>(R.id.img_menu_quicktip).visibility = visiblity
    }

    private fun setHandrise(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.lin_handrise_quicktip).visibility = visiblity
        dashboard.findViewById<FrameLayout>(R.id.img_hand_rise_quicktip).visibility = visiblity
    }

    private fun setVideo(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.linear_video_quicktip).visibility = visiblity
        dashboard.findViewById<Triangle>(R.id.triangle_video_quicktip)
            .setVisibility(visiblity)
        dashboard.findViewById<ImageView>(R.id.img_video_quicktip).visibility = visiblity
    }

    private fun setMute(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.linear_mute_quicktip).visibility = visiblity
        dashboard.findViewById<Triangle>(R.id.triangle_mute_quicktip).visibility = visiblity
        dashboard.findViewById<ImageView>(R.id.img_mute_quicktip).visibility = visiblity
    }

    private fun setPeople(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.linear_people_quicktip).visibility = visiblity
        dashboard.findViewById<Triangle>(R.id.triangle_people_quicktip).visibility = visiblity
        dashboard.findViewById<ImageView>(R.id.img_people_quicktip).visibility = visiblity
    }

    private fun setMessage(dashboard: DashboardActivity, visiblity: Int) {
        dashboard.findViewById<LinearLayout>(R.id.linear_messages_quicktip).visibility = visiblity
        dashboard.findViewById<Triangle>(R.id.triangle_messages_quicktip)
            .setVisibility(visiblity)
        dashboard.findViewById<ImageView>(R.id.img_messages_quicktip).visibility = visiblity
    }

    override fun onClick(v: View?) {
        // The skip view was found by R.id.txt_skip_quicktip, so this compares the tapped view's id
        // with that id; any other tapped view counts as a tap on a tip.
        if (v?.id == dashboardActivity?.findViewById<TextView>(R.id.txt_skip_quicktip)?.id) {
            dashboardActivity?.let {
                closeQuickTip(it)
            }
        } else {
            dashboardActivity?.let {
                // Step 5 (messages) is the last one, so a tap there closes the overlay instead of
                // moving on. For example, a tap at step 3 sets helpCount to 4 and shows the people
                // group.
                if (it.helpCount >= 5) {
                    closeQuickTip(it)
                } else {
                    it.helpCount = it.helpCount + 1
                    updateUI(it)
                }
            }
        }
    }

}
