package lib.wallstreetenglish.dc.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.NoInternetActivity
import lib.wallstreetenglish.dc.standin.StandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import pelvania.Controller.EnxLockRoomManagementObserver
import pelvania.Controller.EnxRoom
import pelvania.Controller.EnxRoomObserver
import pelvania.Controller.EnxRtc
import pelvania.Controller.EnxStream
import pelvania.Controller.EnxStreamObserver

/**
 * The class on the SDK path: eva (stubs/server/data.json) signs in while her class 50006 is on, the
 * dashboard's socket page reports `connected`, and the app joins the class's room on the stand-in
 * signalling server. The teacher joins the same room with the SDK in this test.
 */
@RunWith(RobolectricTestRunner::class)
class ClassOnSdkTest {

    /** The teacher's observer calls by method name, with their first argument. */
    private val teacher = ConcurrentHashMap<String, Any>()

    private fun <T> observer(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> type.simpleName
            else -> { teacher[method.name] = args?.firstOrNull() ?: Unit; null }
        }
    })

    /** The activities opened, as Android runs them: one that finished is destroyed before the next starts. */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Suppress("UNCHECKED_CAST")
    private fun open(type: Class<out Activity>, intent: Intent) {
        opened.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); opened.remove(it) }
        opened += Robolectric.buildActivity(type as Class<Activity>, intent).setup()
    }

    private fun <T : Activity> next(type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue("no ${type.simpleName}", StandIn.waitUntil { app.nextStartedActivity?.let {
            open(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) } != null })
        return type.cast(opened.last().get())
    }

    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /** Eva signs in; her class is on, so the app opens the class and its socket page connects. */
    private fun dashboard(): DashboardActivity {
        StandIn.wifiOn()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        open(LoginActivity::class.java, Intent())
        val login = opened.last().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText("eva")
        login.findViewById<EditText>(R.id.ed_ActivityId).setText("eva-pass")
        login.findViewById<View>(R.id.btn_Login).performClick()
        return connected(next(DashboardActivity::class.java))
    }

    /** The dashboard's socket page reports its socket connected. */
    private fun connected(dashboard: DashboardActivity) = dashboard.also {
        it.socketBridge!!.flushMessageQueue(JSONArray().put(JSONObject().put("handlerName", "response")
            .put("data", JSONObject().put("key", "connected").toString())).toString())
    }

    /** The teacher joins the class's room with a token from the class server; returns its room. */
    private fun teacherJoins(): Pair<EnxRoom, EnxStream> {
        val post = URL("https://digitalclassroom.learning.example/api/token").openConnection() as HttpsURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/json")
        post.outputStream.use { it.write("""{"userData":{"id":"2001"},"roomId":"room-50006"}""".toByteArray()) }
        val token = JSONObject(post.inputStream.bufferedReader().readText()).getJSONObject("token").getString("enablexToken")
        val player = JSONObject().put("audiomute", false).put("videomute", false).put("bandwidth", false)
            .put("screenshot", false).put("avatar", false)
        val local = EnxRtc(Robolectric.buildActivity(Activity::class.java).setup().get(), observer(EnxRoomObserver::class.java),
            observer(EnxStreamObserver::class.java)).joinRoom(token,
            JSONObject().put("audio", true).put("video", true).put("data", true).put("attributes", JSONObject().put("name", "2001")),
            JSONObject().put("allow_reconnect", false).put("playerConfiguration", player), JSONArray())
        assertTrue("teacher not connected: $teacher", StandIn.waitUntil { teacher.containsKey("onRoomConnected") })
        return teacher["onRoomConnected"] as EnxRoom to local
    }

    /** Join, publish, see and hear the teacher, chat, mute, the teacher leaves. */
    @Test
    fun joinsTheRoomAndTalksWithTheTeacher() {
        val dashboard = dashboard()
        val av = dashboard.videoAudioWrapper
        assertTrue("not published", StandIn.waitUntil { av.selfSubscriber != null })
        val (room, local) = teacherJoins()
        room.publish(local)
        // The teacher's stream reaches the app as an active talker.
        assertTrue("teacher not seen", StandIn.waitUntil { av.teacherSubscriber != null })
        assertEquals(listOf("2001", "1005"), av.mVideoAudioDatas.map { it.name })
        // A chat message from the app reaches the teacher through the room.
        av.sendSignal("""{"text":"Hello"}""")
        assertTrue("no message: $teacher", StandIn.waitUntil { teacher.containsKey("onMessageReceived") })
        assertEquals("""{"text":"Hello"}""", (teacher["onMessageReceived"] as JSONObject).getString("message"))
        // The student mutes her microphone: the teacher's stream hears of it.
        dashboard.findViewById<View>(R.id.linear_mute).performClick()
        assertTrue("no mute: $teacher", StandIn.waitUntil { teacher.containsKey("onRemoteStreamAudioMute") })
        // The teacher leaves: the app drops the teacher's tile.
        room.disconnect()
        assertTrue("teacher still shown", StandIn.waitUntil { av.teacherSubscriber == null })
        // Granting the microphone again rejoins the room under her own id.
        dashboard.onRequestPermissionsResult(DashboardActivity.AUDIO_REQUEST, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue("not back as 1005", StandIn.waitUntil { av.selfSubscriber?.name == "1005" })
    }

    /** The room refuses the app (the teacher locked it): the rejoin screen, whose retry gets back in. */
    @Test
    fun roomErrorLeadsToTheRejoinScreen() {
        val (room, _) = teacherJoins()
        room.setLockRoomManagementObserver(observer(EnxLockRoomManagementObserver::class.java))
        room.lockRoom()
        assertTrue(StandIn.waitUntil { teacher.containsKey("onAckLockRoom") })
        dashboard()
        val rejoin = next(NoInternetActivity::class.java)
        room.unLockRoom()
        assertTrue(StandIn.waitUntil { teacher.containsKey("onAckUnLockRoom") })
        rejoin.findViewById<View>(R.id.joinClassButton).performClick()
        val av = connected(next(DashboardActivity::class.java)).videoAudioWrapper
        assertTrue("not back in the class", StandIn.waitUntil { av.selfSubscriber != null })
        room.disconnect()
    }
}
