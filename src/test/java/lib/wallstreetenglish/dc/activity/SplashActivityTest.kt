/*
 * Runs the app's start under Robolectric against an HTTP server on the loopback address, and
 * checks which screen the splash activity opens next. setUp starts the server on a free port,
 * points the production base URL at it and reports a connected Wi-Fi network. tearDown stops the
 * server and puts the URL back. The server reads versionAnswer on each request, so a test changes
 * that field before it builds the splash activity to choose the reply. nextStarted pumps the main
 * looper until something is launched, because the reply comes back on another thread.
 */
package lib.wallstreetenglish.dc.activity

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import com.torvotro.dc.row.ApplicationRowClass
import java.net.InetAddress
import java.net.InetSocketAddress
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import lib.wallstreetenglish.dc.utils.AppConstants
import lib.wallstreetenglish.dc.webservices.APIconstants
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The start as Android runs it: the manifest's application, then the launcher, on Wi-Fi, with the
 * version check answered by a server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var server: HttpServer
    /**
     * Read when the test instance is built, before setUp overwrites the shared static, so tearDown
     * can restore it for later tests.
     */
    private val serverUrl = APIconstants.SERVER_URL_PROD_ROW
    /**
     * JUnit builds a new instance for each test, so a change made here in one test does not carry
     * into the next.
     */
    private var versionAnswer = """{"data":{"forceupdate":false,"version":"1.0"}}"""

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address. A
        // backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Only this path prefix is handled. A request under any other path gets the server's
        // default not-found reply.
        server.createContext("/api/mobile/fetchVersion/android/1.0") { exchange ->
            val body = versionAnswer.toByteArray()
            // The length is sent with the headers, so the body goes out fixed-length. This call
            // must come before writing to responseBody.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // This is set only after start(), because the port is known only once the server is bound.
        APIconstants.SERVER_URL_PROD_ROW = "http://127.0.0.1:${server.address.port}"
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Replaces Robolectric's default network state, so the app sees itself online over Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @After
    fun tearDown() {
        // A delay of 0 closes the listener at once, without waiting for exchanges in flight.
        server.stop(0)
        APIconstants.SERVER_URL_PROD_ROW = serverUrl
    }

    /** Runs the main looper until the activity starts another one (the answers come over HTTP). */
    private fun nextStarted(activity: Activity): Intent {
        // The limit is 10 seconds. Each pass runs the queued main-thread work, then checks for a
        // launched intent, then sleeps 20 ms to give the server thread time to answer.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing started")
    }

    @Test
    fun withoutASessionTheGuideThenTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationRowClass)
        // setup() drives the activity through create, start and resume, which sets off the version
        // request.
        val first = nextStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertEquals(GuideActivity::class.java.name, first.component!!.className)

        // The guide is built from the exact intent the splash sent, so it gets that intent's
        // extras.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, first).setup().get()
        guide.findViewById<View>(R.id.btn_Done).performClick()
        // The click starts the login screen at once, so the looper does not need to be pumped
        // here.
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)

        // The guide is shown on the first run only.
        val second = nextStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        // This runs in the same application, so the record that the guide has been seen is still
        // there for the second splash.
        assertEquals(LoginActivity::class.java.name, second.component!!.className)
    }

    @Test
    fun aForcedUpdateStopsTheStart() {
        // Set before the activity is built, so the very first version reply already demands the
        // update.
        versionAnswer = """{"data":{"forceupdate":true,"version":"2.0"}}"""
        val started = nextStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertEquals(ForceUpdateActivity::class.java.name, started.component!!.className)
        // The extra holds the server's JSON text. Parsing it back shows that the forceupdate flag
        // arrived as true.
        val data = JSONObject(started.getStringExtra(AppConstants.FORCE_UPDATE_DATA)!!)
        assertTrue(data.getJSONObject("data").getBoolean("forceupdate"))
    }
}
