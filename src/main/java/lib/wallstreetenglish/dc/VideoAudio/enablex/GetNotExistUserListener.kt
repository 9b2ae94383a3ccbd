/*
 * Handles a web-service reply by refreshing the dashboard's student list from it, then passes the
 * socket message it was built with on to the dashboard's socket handler; an AuthFailure error
 * shows the authentication failure dialog instead.
 */
package lib.wallstreetenglish.dc.VideoAudio.enablex

import android.app.Activity
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.Dialog
import org.json.JSONException
import org.json.JSONObject

class GetNotExistUserListener(
    private val dashboardActivity: DashboardActivity,
    private val response: JSONObject
) : WebServiceListener {

    @Throws(JSONException::class)
    override fun response(jsonObject: JSONObject?) {
        // The student list is only updated when user data exists, but the socket message is passed
        // on either way; a null reply or one missing data.dcAppData.students throws before the
        // socket handler runs.
        if (dashboardActivity.userData != null) {
            dashboardActivity.userData!!.updateUser(
                jsonObject!!
                    .getJSONObject("data")
                    .getJSONObject("dcAppData")
                    .getJSONArray("students")
            )
        }
        dashboardActivity.socketHandler.response(response, dashboardActivity)
    }

    override fun error(title: String, message: String) {
        // Any other error title is dropped silently, as is AuthFailure (in any letter case) when
        // no dashboard activity is set.
        if (title.equals("AuthFailure", ignoreCase = true) &&
            DashboardActivity.activity != null
        ) {
            Dialog.showAuthenticationFailureMessage(DashboardActivity.activity as Activity)
        }
    }
}
