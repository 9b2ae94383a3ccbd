package lib.wallstreetenglish.dc.inclass

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.standin.StandIn
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper for the live class screen: ben (stubs/server/data.json) signs in and lands in his
 * class in progress; the socket page's side is played with the messages it sends on the bridge's
 * "response" handler, and what the app sends to the page is read from the bridge's queue.
 */
object InClass {

    fun classScreen(): DashboardActivity {
        StandIn.wifiOn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText("ben")
        login.findViewById<EditText>(R.id.ed_ActivityId).setText("ben-pass")
        login.findViewById<View>(R.id.btn_Login).performClick()
        var screen: android.app.Activity? = null
        assertTrue(StandIn.waitUntil { StandIn.nextActivity()?.also { screen = it } != null })
        val dashboard = screen as DashboardActivity
        page(dashboard, "connected")
        assertTrue("no AV session", StandIn.waitUntil { Flags.isSessionConnected })
        return dashboard
    }

    /** The socket page hands a message to the app, as {key, data[, id]}. */
    fun page(dashboard: DashboardActivity, key: String, data: String = "{}", id: Boolean = false) {
        val message = JSONObject().put("key", key).put("data", JSONObject(data))
        if (id) message.put("id", "m1")
        dashboard.socketBridge!!.flushMessageQueue(
            "[" + JSONObject().put("handlerName", "response").put("data", message.toString()) + "]")
        StandIn.waitUntil(1) { false }
    }

    /** The payloads the app sent to the page under [handler], oldest first. */
    fun sent(dashboard: DashboardActivity, handler: String): List<JSONObject> =
        dashboard.socketBridge!!.messageQueue.filter { it.getString("handlerName") == handler }
            .map { JSONObject(it.getString("data")) }

    fun screen(dashboard: DashboardActivity): Fragment? =
        dashboard.supportFragmentManager.findFragmentById(R.id.frame_container)

    /** The banners showing, by their text. */
    fun banners(dashboard: DashboardActivity): List<String> = StandIn.texts(dashboard.notificationLayout!!)
}
