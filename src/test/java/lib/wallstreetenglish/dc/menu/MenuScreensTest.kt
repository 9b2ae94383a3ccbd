/*
 * Drives the menu screens that need no class through Robolectric. The settings test fakes a
 * connected mobile network and broadcasts the connectivity change. It checks that WebService
 * reports offline until the Settings switch allows mobile data. The About test clicks each link
 * and reads the intent the click started. The policy test first fetches the privacy policy into
 * the shared user data, the way the app's start does, before it opens the page that shows it.
 */
package lib.wallstreetenglish.dc.menu

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.AboutActivity
import lib.wallstreetenglish.dc.activity.sidemenu.PrivacyPolicyMenuActivity
import lib.wallstreetenglish.dc.activity.sidemenu.SettingsMenu
import lib.wallstreetenglish.dc.activity.sidemenu.TermsAndConditionsMenuActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.standin.StandIn
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.webservices.APIconstants
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The menu screens that need no class: Settings, About and the privacy and terms pages. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {

    /**
     * Read on each use, so it is always the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** On mobile data the app goes online only once Settings allows it; mute on joining is kept. */
    @Test
    fun settingsAreReadBack() {
        // The arguments are the detailed state, network type, subtype 0, available true and state
        // connected.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is queued on the main looper, and idle() delivers it to the app's
        // receivers before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        // A mobile connection alone does not count as online while Settings still forbids mobile
        // data.
        assertFalse(WebService.isConnectedToInternet(app))
        val settings = Robolectric.buildActivity(SettingsMenu::class.java).setup().get()
        // switch_compat is the switch that allows mobile data. The check after the clicks shows it
        // takes effect at once, with no further broadcast.
        settings.findViewById<View>(R.id.switch_compat).performClick()
        settings.findViewById<View>(R.id.mute_switch).performClick()
        assertTrue(WebService.isConnectedToInternet(app))
        assertTrue(SharedPreference(app).shouldMuteOnJoining())
    }

    /** About shows the app's version; its links open in a browser. */
    @Test
    fun aboutShowsVersionAndOpensLinks() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue("Version 1.0" in StandIn.texts(about.window.decorView))
        // Pairs each button with the URL constant it must open. nextStartedActivity removes the
        // intent it returns, so each pass sees only the intent its own click started.
        for ((button, url) in listOf(R.id.terms_conditions to APIconstants.TERMS_CONDITIONS, R.id.privacy_policies to APIconstants.PRIVACY_POLICY)) {
            about.findViewById<View>(button).performClick()
            val link = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(url, link.dataString)
        }
    }

    /** The policy page is filled from the policy the asset host serves; the terms are bundled. */
    @Test
    fun policyAndTermsPages() {
        StandIn.wifiOn()
        val userData = ApplicationClass.instance!!.userDataInstance
        // The error callback does nothing, so a failed fetch shows up only as the wait below
        // returning false.
        WebService.getPrivacyPolicy(app, "test", object : WebServiceListener { // as the start fetches it
            override fun response(jsonObject: JSONObject?) { userData.privacyPolicyJson = jsonObject }
            override fun error(title: String, message: String) {}
        })
        assertTrue(StandIn.waitUntil { userData.privacyPolicyJson != null })
        // Builds and sets up an activity of the given type and returns the shadow of its
        // privacy_text WebView. Both pages use that id.
        val web = { type: Class<out android.app.Activity> ->
            shadowOf(Robolectric.buildActivity(type).setup().get().findViewById<WebView>(R.id.privacy_text))
        }
        val policy = web(PrivacyPolicyMenuActivity::class.java).lastLoadDataWithBaseURL.data
        // The page HTML is the failure message, so a failing run shows what was loaded. The '%'
        // check looks only at the text after "<body".
        assertTrue(policy, "Data Protection Officer" in policy && "%" !in policy.substringAfter("<body"))
        // The terms come from bundled HTML, so no fetch is needed before this page opens.
        assertTrue(web(TermsAndConditionsMenuActivity::class.java).lastLoadDataWithBaseURL.data.contains("<h1>Terms and Conditions</h1>"))
    }
}
