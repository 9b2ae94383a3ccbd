package lib.wallstreetenglish.dc.standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Test helper for running the app against the stand-in servers (stubs/server, started by
 * stubs/server/start.sh; the JVM finds them through jdk.net.hosts.file and trusts them through
 * the trust store set in the pom): the device's Wi-Fi, the main looper while the app's network
 * calls are answered, the activities the app starts and the texts a screen shows.
 */
object StandIn {

    /** The device joins a Wi-Fi network: Android broadcasts the connectivity change. */
    fun wifiOn() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds or [seconds] pass; answers arrive on other threads. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The activities nextActivity opened that are not closed yet (by closeAll). */
    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Creates, starts and resumes the next activity the app asked for, as Android would. */
    fun nextActivity(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()
    }

    /** Pauses, stops and destroys the activities nextActivity opened, as Android does when an app is closed. */
    fun closeAll() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** The texts (or hints) of the text views under [view] that are on the screen, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.getGlobalVisibleRect(Rect()) ->
            listOf(view.text.toString().ifBlank { view.hint?.toString() ?: "" }).filter { it.isNotBlank() }
        else -> emptyList()
    }
}
