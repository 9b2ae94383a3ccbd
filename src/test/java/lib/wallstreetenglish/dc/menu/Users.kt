package lib.wallstreetenglish.dc.menu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import java.io.File
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.standin.StandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Shared steps of the menu tests: a student signs in on the login screen against the stand-in
 * servers, the next screen the app asks for, and the requests the stand-in has logged since.
 */
object Users {

    /** Signs in through the login screen and returns the intent of the screen the app opens next. */
    fun signIn(user: String): Intent {
        StandIn.wifiOn()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText(user)
        login.findViewById<EditText>(R.id.ed_ActivityId).setText("$user-pass")
        login.findViewById<View>(R.id.btn_Login).performClick()
        return nextIntent()
    }

    /** The next screen the app asks for, waiting for its server calls. */
    fun nextIntent(): Intent {
        var next: Intent? = null
        StandIn.waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private val opened = ArrayList<ActivityController<out Activity>>()

    fun start(intent: Intent): Activity = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().also { opened += it }.get()

    /** Closes the screens [start] opened, as Android does when the app goes away. */
    fun closeAll() { opened.forEach { it.pause().stop().destroy() }; opened.clear() }

    private val log = File("stubs/server/run/server.log")
    private var mark = 0L

    /** Remembers where the stand-in's request log ends now. */
    fun markLog() { mark = log.length() }

    /** The request lines the stand-in logged since [markLog]. */
    fun requests(): List<String> = log.readBytes().let { String(it, mark.toInt(), it.size - mark.toInt()) }.lines()
}
