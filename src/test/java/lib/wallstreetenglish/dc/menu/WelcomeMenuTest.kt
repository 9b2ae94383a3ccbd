/*
 * Drives the welcome screen's navigation menu after a real sign-in. welcome() signs in and starts
 * the returned screen through Users, which keeps its controller so that closeAll in @After can
 * tear it down. It then waits for the greeting. menu() calls onNavigationItemSelected directly, so
 * the drawer never has to open. button() clicks a dialog button by its label. The tests cover
 * joining from the schedule, the help tips, the rate prompt, and three ways of leaving.
 */
package lib.wallstreetenglish.dc.menu

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.activity.sidemenu.ScheduleActivity
import lib.wallstreetenglish.dc.standin.StandIn
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * The welcome screen's menu against the stand-in servers, as dora (stubs/server/data.json) uses it:
 * her next class starts 40 s after she signs in, another one in two hours.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeMenuTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new SharedPreference wrapper on each use, over the current application.
     */
    private val prefs get() = SharedPreference(app)

    /**
     * Tears down every screen started through Users, so no activity outlives its test.
     */
    @After
    fun close() = Users.closeAll()

    private fun welcome(): WelcomeScreenActivity {
        val welcome = Users.start(Users.signIn("dora")) as WelcomeScreenActivity
        assertTrue(StandIn.waitUntil { "Welcome to your Online Encounter." in StandIn.texts(welcome.window.decorView) })
        return welcome
    }

    private fun menu(welcome: WelcomeScreenActivity, item: Int) =
        welcome.onNavigationItemSelected(welcome.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))

    /**
     * -1, -2 and -3 are DialogInterface's positive, negative and neutral buttons. getButton can
     * return null, and first throws if no button has the given label.
     */
    private fun button(text: String) = ShadowAlertDialog.getLatestAlertDialog().let { d ->
        listOf(-1, -2, -3).map { d.getButton(it) }.first { it?.text == text }.performClick()
    }

    /** The schedule and, on the way into the class, the class's reports. */
    @Test
    fun scheduleRowJoinsTheClass() {
        val welcome = welcome()
        // Marks the log before the schedule opens, so requests() returns only the calls made from
        // here on.
        Users.markLog()
        menu(welcome, R.id.schedule)
        val schedule = Users.start(Users.nextIntent()) as ScheduleActivity
        val list = schedule.findViewById<RecyclerView>(R.id.scheduleClassRecyclerView)
        assertTrue(StandIn.waitUntil { list.childCount == 2 })
        // The first text in each row is the class name, so this checks both the order and the
        // titles.
        assertEquals(listOf("Online Encounter", "Social Club"), (0..1).map { StandIn.texts(list.getChildAt(it))[0] })
        val join = list.getChildAt(0).findViewById<View>(R.id.btn_join_session)
        assertTrue(join.isEnabled)
        // Only the class that is about to start offers a join button. The later one hides it
        // entirely instead of disabling it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.btn_join_session).visibility)
        join.performClick()
        val dashboard = Users.nextIntent()
        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)

        Users.start(dashboard)
        // Each entry is matched as a substring of some logged line. The second one ends at "?" so
        // that any query string matches.
        val reports = listOf("POST digitalclassroom.learning.example/api/collectDeviceInformation/50004 200",
            "GET world.learning.example/scheduledClass/50004/Student/Url?") // device info, attendance
        assertTrue(StandIn.waitUntil { reports.all { r -> Users.requests().any { r in it } } })
        // &cd is the screen-name field of an Analytics hit. Hits without it map to null.
        val screens = Analytics.instance.getDefaultTracker().hits.map { it["&cd"] }
        // containsAll ignores order and repeats, and the message lists every recorded screen when
        // the check fails.
        assertTrue(screens.toString(), screens.containsAll(listOf(Analytics.SCREEN_WELCOME, Analytics.SCREEN_SCHEDULE, Analytics.SCREEN_AV)))
    }

    /** Help shows the three quick tips one after another. */
    @Test
    fun helpShowsThreeTips() {
        val welcome = welcome()
        menu(welcome, R.id.help)
        val tips = welcome.findViewById<View>(R.id.QuickTipLayPort)
        // Each tip must be visible before its own next button is clicked. After the third click
        // the whole tips layout is gone.
        for ((tip, next) in listOf(R.id.first_tip to R.id.next, R.id.second_tip to R.id.second_next, R.id.third_tip to R.id.third_next)) {
            assertEquals(View.VISIBLE, tips.findViewById<View>(tip).visibility)
            tips.findViewById<View>(next).performClick()
        }
        assertEquals(View.GONE, tips.visibility)
    }

    /** A student who has been in a class before is asked for a rating; Send opens the store. */
    @Test
    fun ratePromptOpensTheStore() {
        // Set before sign-in, so the welcome screen reads it when it opens and shows the rate
        // dialog.
        prefs.setAppLaunchCount(1)
        welcome()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.sendbutton).performClick()
        val store = Users.nextIntent()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        // After Send the count is -1, which the test treats as the prompt being finished.
        assertEquals(-1, prefs.appLaunchCount)
    }

    /** Logout from the menu, Exit with Back, and the forced logout on a refused token. */
    @Test
    fun logoutExitAndRefusedToken() {
        var welcome = welcome()
        menu(welcome, R.id.logout)
        button("Yes")
        assertEquals(LoginActivity::class.java.name, Users.nextIntent().component!!.className)
        assertNull(prefs.accessToken)

        welcome = welcome()
        // Calls onKeyDown directly with a Back key-down event, which opens the exit dialog.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        button("Yes")
        assertTrue(StandIn.waitUntil(2) { welcome.isFinishing })

        welcome = welcome()
        // The token is broken only after the welcome screen is up, so the schedule screen's
        // request is the first one refused.
        prefs.setAccessToken("not-a-token")
        menu(welcome, R.id.schedule)
        Users.start(Users.nextIntent())
        // getLatestAlertDialog is null until a dialog has shown, hence the safe call inside the
        // wait.
        assertTrue(StandIn.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "Something went wrong." })
        button("Logout")
        assertEquals(LoginActivity::class.java.name, Users.nextIntent().component!!.className)
        assertNull(prefs.accessToken)
    }
}
