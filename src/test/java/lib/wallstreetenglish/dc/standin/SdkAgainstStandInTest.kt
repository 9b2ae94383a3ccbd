/*
 * Gets a room token through the app's own WebService calls: the IDAM login, whose answer is saved
 * to SharedPreference, then the enablex token request for room-50001 made from inside that login
 * callback. It joins the room with EnxRtc, passing the token and the stream and player options.
 * Room and stream observers are dynamic proxies that record every callback by name in calls. The
 * test polls that map for onRoomConnected, whose argument is the EnxRoom, then publishes the local
 * stream and polls for onPublishedStream.
 */
package lib.wallstreetenglish.dc.standin

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import com.google.gson.JsonObject
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.webservices.WebService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import pelvania.Controller.EnxRoom
import pelvania.Controller.EnxRoomObserver
import pelvania.Controller.EnxRtc
import pelvania.Controller.EnxStreamObserver

/**
 * The video SDK joins the room of class 50001 on the stand-in signalling server with a token the
 * class server issues to a signed-in student, and publishes its local stream.
 */
@RunWith(RobolectricTestRunner::class)
class SdkAgainstStandInTest {

    /** Observer calls by method name, with their first argument. */
    private val calls = ConcurrentHashMap<String, Any>()

    /**
     * hashCode, equals and toString are answered here so that the SDK can store or compare
     * observers. Every other call is recorded with its first argument, or Unit when there is none,
     * since ConcurrentHashMap takes no null values. It returns null.
     */
    private fun <T> observer(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> type.simpleName
            else -> { calls[method.name] = args?.firstOrNull() ?: Unit; null }
        }
    })

    /** The room token, through the app's sign-on and token requests. */
    private fun roomToken(activity: Activity): String {
        var token: String? = null
        // Each listener below delegates to this one and overrides only response, so any error
        // callback fails the test with its title.
        val failed = object : WebServiceListener {
            override fun response(jsonObject: JSONObject?) {}
            override fun error(title: String, message: String) = throw AssertionError(title)
        }
        WebService.loginIdam(activity, TAG, "anna", "anna-pass", object : WebServiceListener by failed {
            override fun response(jsonObject: JSONObject?) {
                // The login answer is saved with the current time before the token request is
                // sent.
                SharedPreference(activity).setIDAMLoginInfo(jsonObject!!, System.currentTimeMillis())
                val request = JsonObject().apply {
                    // Id 1001 is the same name the local stream carries in its attributes.
                    add("userData", JsonObject().apply { addProperty("id", "1001"); addProperty("role", "participant") })
                    addProperty("roomId", "room-50001")
                }
                WebService.enablexTokenPost(activity, request, TAG, object : WebServiceListener by failed {
                    override fun response(jsonObject: JSONObject?) {
                        token = jsonObject!!.getJSONObject("token").getString("enablexToken")
                    }
                })
            }
        })
        // waitUntil drives the main looper, so both chained callbacks get to run. It fails after
        // 20 seconds if no token arrived.
        assertTrue("no room token", StandIn.waitUntil { token != null })
        return token!!
    }

    @Test
    fun joinsRoomAndPublishesItsLocalStream() {
        StandIn.wifiOn()
        // A phone with a front camera, whose user allowed camera and microphone.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Without the front camera entry and these permissions, the local stream would have no
        // camera or microphone to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The local stream and player options as the app's video helper passes them.
        val stream = JSONObject().put("audio", true).put("video", true).put("data", true)
            .put("attributes", JSONObject().put("name", "1001"))
        val player = JSONObject().put("audiomute", false).put("videomute", false).put("bandwidth", false)
            .put("screenshot", false).put("avatar", false)
        // joinRoom returns the local stream at once. The room itself arrives later through
        // onRoomConnected.
        val local = EnxRtc(activity, observer(EnxRoomObserver::class.java), observer(EnxStreamObserver::class.java))
            .joinRoom(roomToken(activity), stream, JSONObject().put("allow_reconnect", false).put("playerConfiguration", player), JSONArray())

        assertTrue("not connected: $calls", StandIn.waitUntil { calls.containsKey("onRoomConnected") })
        val room = calls["onRoomConnected"] as EnxRoom
        room.publish(local)
        assertTrue("not published: $calls", StandIn.waitUntil { calls.containsKey("onPublishedStream") })
        // The room must also report itself as publishing, not only fire the callback.
        assertTrue(room.isPublishing)
    }

    private companion object {
        /**
         * Passed as the tag of both WebService requests.
         */
        const val TAG = "SdkAgainstStandInTest"
    }
}
