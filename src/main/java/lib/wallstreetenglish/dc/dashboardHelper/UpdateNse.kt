package lib.wallstreetenglish.dc.dashboardHelper

import android.util.Log
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.utils.Dialog
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONObject

/**
 * Tells the scheduling system (SnB) once per class that the student has entered it. The dashboard
 * clears the flag when it starts; a reconnect calls updateNSE again, which then does nothing.
 * Quick-slot users have no scheduled class there and are skipped, and so is a class-id login through
 * the class link: the report needs the sign-on token, and only a sign-on sets the ssdsId.
 */
object UpdateNse {
    private val TAG = UpdateNse::class.java.simpleName
    private var updatedToNSE = false

    fun setUpdatedToNSE(updatedToNSE: Boolean) {
        this.updatedToNSE = updatedToNSE
    }

    fun updateNSE(activity: DashboardActivity, activityId: String, tag: String, userData: UserData) {
        if (updatedToNSE || AppConstants.checkQuickSlotUser(userData.userId) || UserIdamData.getInstance().ssdsId.isEmpty()) {
            return
        }
        WebService.updateIdamLoginToNse(activity, activityId, tag, object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {
                Log.d(TAG, "updated to NSE $jsonObject")
                updatedToNSE = true
            }

            override fun error(title: String, message: String) {
                Log.e(TAG, "update to NSE failed $title")
                if (title.equals("AuthFailure", ignoreCase = true)) {
                    Dialog.showAuthenticationFailureMessage(activity)
                }
            }
        })
    }
}
