package lib.wallstreetenglish.dc.menu

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.SplashActivity
import lib.wallstreetenglish.dc.activity.sidemenu.DeclarePrivacyActivity
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.webservices.RetrofitClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Carla has not accepted the privacy policy; the start with her saved session asks her. */
@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    @After
    fun close() = Users.closeAll()

    private val prefs get() = SharedPreference(RuntimeEnvironment.getApplication())

    private fun startWithSavedSession(): Intent {
        Users.start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        return Users.nextIntent()
    }

    @Test
    fun carlaCancelsThenAccepts() {
        Users.signIn("carla")
        prefs.setFirstTimeGuide()
        // the stand-in keeps approvals while it runs: take back an earlier run's
        RetrofitClass().providelsAdapter(prefs.tokenType, prefs.accessToken).postPrivacyPolicyUpdated("1003", false).execute()

        var declare = Users.start(startWithSavedSession())
        declare.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals(LoginActivity::class.java.name, Users.nextIntent().component!!.className)
        assertNull(prefs.accessToken)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities() // logout opened it too

        Users.signIn("carla")
        declare = Users.start(startWithSavedSession())
        assertEquals(DeclarePrivacyActivity::class.java, declare.javaClass)
        val accept = declare.findViewById<View>(R.id.accept_button)
        declare.findViewById<View>(R.id.checkBox).performClick() // privacy, then the terms page
        // leaving and coming back shows the privacy page again, with its box ticked
        InstrumentationRegistry.getInstrumentation().apply { callActivityOnPause(declare); callActivityOnResume(declare) }
        assertEquals(0, declare.findViewById<ViewPager>(R.id.policy_view_pager).currentItem)
        assertTrue(declare.findViewById<CheckBox>(R.id.checkBox).isChecked)
        declare.findViewById<LinearLayout>(R.id.layout_dots).getChildAt(1).performClick()
        assertEquals(false, accept.isEnabled)
        declare.findViewById<View>(R.id.checkBox).performClick()
        accept.performClick()
        assertNotEquals(LoginActivity::class.java.name, Users.nextIntent().component!!.className)
        // the approval reached LS: the next start goes past the policy
        assertNotEquals(DeclarePrivacyActivity::class.java.name, startWithSavedSession().component!!.className)
    }
}
