/*
 * Handles a mute signal from NotifyMuteHelper by asking the dashboard to add its mute view on the
 * UI thread, unless the no-connection layout is visible.
 */
package lib.wallstreetenglish.dc.activity

import android.view.View
import android.widget.RelativeLayout

import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper

class DashboardNotifyMuteCallback internal constructor(private val dashboardActivity: DashboardActivity) : NotifyMuteHelper.Callback {
    override fun notifyMute() {
        val noInternetConnection: RelativeLayout? = dashboardActivity.noInternetConnection
        // A null no-connection layout counts as not visible, so the mute view is still added.
        if (noInternetConnection == null || noInternetConnection.visibility != View.VISIBLE) {
            val mainApplicationContext = DashboardActivity.activity
            // Posted through the static activity reference; if that is null, nothing runs.
            mainApplicationContext?.runOnUiThread { dashboardActivity.addNotifyMute(dashboardActivity) }
        }
    }
}
