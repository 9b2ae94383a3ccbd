/*
 * Drives the welcome screen's countdown by moving the main looper's clock forward instead of
 * waiting in real time. welcome() signs in and takes the WelcomeScreenActivity that
 * StandIn.nextActivity() returns. It then moves one second per wait step until the timer reads 01:
 * minutes, with JOIN CLASS still disabled. The two tests move the clock on from there, either to
 * the start or to twenty minutes past it.
 */
package lib.wallstreetenglish.dc.sdk

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Anna waits on the welcome screen for class 50001, which starts 90 s after she signs in.
 * The screen's timers run on the app's clock, which the tests move on.
 */
@RunWith(RobolectricTestRunner::class)
class WaitForClassTest {

    /**
     * Runs every main-looper task due within the duration and moves the looper's clock by that
     * amount, so the screen's timers fire.
     */
    private fun clockMovesOn(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Anna signs in; the welcome screen counts down to her class, JOIN CLASS not yet enabled. */
    private fun welcome(): WelcomeScreenActivity {
        StandIn.wifiOn()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText("anna")
        login.findViewById<EditText>(R.id.ed_ActivityId).setText("anna-pass")
        login.findViewById<View>(R.id.btn_Login).performClick()
        var welcome: WelcomeScreenActivity? = null
        // The also stores the activity in welcome, and the lambda's result tells waitUntil whether
        // one was found.
        assertTrue(StandIn.waitUntil { (StandIn.nextActivity() as? WelcomeScreenActivity)?.also { welcome = it } != null })
        val timer = welcome!!.findViewById<TextView>(R.id.timer_text)
        // Each check first moves the clock one second, so the timer keeps updating while the wait
        // repeats. 01: means more than one minute and less than two remain.
        assertTrue(timer.text.toString(), StandIn.waitUntil { clockMovesOn(Duration.ofSeconds(1)); timer.text.startsWith("Your class will begin in 01:") })
        val join = welcome!!.findViewById<Button>(R.id.btn_join_session)
        assertEquals("JOIN CLASS", join.text.toString())
        assertFalse(join.isEnabled)
        return welcome!!
    }

    @Test
    fun countsDownThenJoinOpensTheClass() {
        val join = welcome().findViewById<Button>(R.id.btn_join_session)
        // The class starts 90 s after sign-in, and some seconds have already passed in welcome(),
        // so 90 s more always reaches the start.
        clockMovesOn(Duration.ofSeconds(90))
        assertTrue(join.isEnabled)
        join.performClick()
        // peek leaves the intent in place, so every repeat of the wait, and the failure message,
        // sees the same started screen.
        val next = { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className }
        assertTrue("${next()}", StandIn.waitUntil { next() == DashboardActivity::class.java.name })
    }

    @Test
    fun twentyMinutesAfterTheStartItIsTooLate() {
        val welcome = welcome()
        // 90 + 20 × 60 = 1290 s, which reaches the start and then twenty minutes more.
        clockMovesOn(Duration.ofSeconds(90 + 20 * 60))
        assertTrue(StandIn.texts(welcome.window.decorView).toString(),
            "You are too late to join the class." in StandIn.texts(welcome.window.decorView))
    }
}
