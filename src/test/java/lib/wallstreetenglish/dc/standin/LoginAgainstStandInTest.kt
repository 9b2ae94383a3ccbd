/*
 * Each test fills LoginActivity's user name and password fields and clicks its login button, after
 * the @Before step has put the device on Wi-Fi. It then polls StandIn, which runs the main looper,
 * for the outcome. A good sign-on must open WelcomeScreenActivity showing the next class's text. A
 * wrong password must leave the refusal as the latest alert dialog and start no activity.
 */
package lib.wallstreetenglish.dc.standin

import android.app.Activity
import android.view.View
import android.widget.EditText
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Sign-on through the login screen against the stand-in servers (user "anna" of
 * stubs/server/data.json, whose next class, an "Online Encounter", starts 90 s after she signs in).
 */
@RunWith(RobolectricTestRunner::class)
class LoginAgainstStandInTest {

    @Before
    fun network() = StandIn.wifiOn()

    private fun signIn(user: String, password: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText(user)
        // The password goes into the view with id ed_ActivityId.
        login.findViewById<EditText>(R.id.ed_ActivityId).setText(password)
        login.findViewById<View>(R.id.btn_Login).performClick()
    }

    @Test
    fun studentSignsInAndTheWelcomeScreenShowsHerNextClass() {
        signIn("anna", "anna-pass")
        var screen: Activity? = null
        assertTrue("no screen after signing in", StandIn.waitUntil { StandIn.nextActivity()?.also { screen = it } != null })
        // Throws ClassCastException if the app opened any other screen first.
        val welcome = screen as WelcomeScreenActivity
        // The class text can arrive after the screen opens, once a later server answer comes in,
        // so it is polled rather than read once.
        val shown = StandIn.waitUntil { "Welcome to your Online Encounter." in StandIn.texts(welcome.window.decorView) }
        assertTrue(StandIn.texts(welcome.window.decorView).toString(), shown)
    }

    @Test
    fun wrongPasswordIsRefused() {
        signIn("anna", "not-her-password")
        // The progress dialog is an AlertDialog too: wait for the refusal to be the latest one.
        val message = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        val refused = StandIn.waitUntil { message() == "Invalid username or password" }
        assertTrue("latest dialog: ${message()}", refused)
        // Null means the app asked to start no activity at all.
        assertEquals(null, StandIn.nextActivity())
    }
}
