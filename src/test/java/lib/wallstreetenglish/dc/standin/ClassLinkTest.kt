package lib.wallstreetenglish.dc.standin

import android.content.Intent
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.SplashActivity
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.webservices.APIconstants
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
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The class link that the scheduling host gives a student (`/scheduledClass/{id}/Student/Url`): ben,
 * with no saved session on the phone, taps it while his class 50002 (stubs/server/data.json) is on.
 */
@RunWith(RobolectricTestRunner::class)
class ClassLinkTest {

    /** Ben signs in on the scheduling host's side (not on the phone) and asks it for his class's link. */
    private fun classLink(): Uri {
        // Setting doOutput with a form body makes the request a POST, and a token adds a bearer
        // header. Reading inputStream throws on an error status, so a refused sign-on fails the
        // test before any JSON is parsed.
        fun call(url: String, form: String? = null, token: String? = null): JSONObject {
            val http = URL(url).openConnection() as HttpURLConnection
            token?.let { http.setRequestProperty("Authorization", "Bearer $it") }
            form?.let { http.doOutput = true; http.outputStream.use { out -> out.write(it.toByteArray()) } }
            return JSONObject(http.inputStream.use { it.readBytes().decodeToString() })
        }
        val token = call("${APIconstants.IDAM_URL_PROD_ROW}/iamapi/api/connect/token", form = "username=ben&password=ben-pass")
        val answer = call("${APIconstants.SNB_URL_PROD_ROW}/scheduledClass/50002/Student/Url", token = token.getString("access_token"))
        return Uri.parse(answer.getJSONObject("data").getString("url"))
    }

    @Test
    fun theLinkOpensTheAppAndTheClassGoesOnWithoutASignOn() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, classLink()).addCategory(Intent.CATEGORY_BROWSABLE)
        // single() fails when no activity, or more than one, claims the link.
        assertEquals(SplashActivity::class.java.name, app.packageManager.queryIntentActivities(link, 0).single().activityInfo.name)

        // The server log sits beside the hosts file the JVM was pointed at. It is counted after
        // classLink has run, so the test's own scheduledClass request is not taken for the app's.
        val log = File(File(System.getProperty("jdk.net.hosts.file")).parentFile, "server.log")
        val seen = log.readLines().size
        StandIn.wifiOn()
        SharedPreference(app).setFirstTimeGuide() // the guide was shown at an earlier start
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        var dash: DashboardActivity? = null
        assertTrue(StandIn.waitUntil { (StandIn.nextActivity() as? DashboardActivity)?.also { dash = it } != null })

        // Re-reads the whole log on each poll and keeps only scheduledClass lines added since the
        // start whose status is not 200.
        val refused = { log.readLines().drop(seen).filter { "/scheduledClass/" in it && !it.endsWith(" 200") } }
        val message = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        // waitUntil returns true as soon as a problem shows, so this passes only after all five
        // seconds stay clean. The failure message lists what was seen.
        assertFalse("${refused()} ${message()}", StandIn.waitUntil(5) { refused().isNotEmpty() || message() == "Something went wrong." })
        assertFalse(dash!!.isFinishing)
    }
}
