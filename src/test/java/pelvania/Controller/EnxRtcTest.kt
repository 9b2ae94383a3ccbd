package pelvania.Controller

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * Joining a room as the app's video helper does: EnxRtc for the activity, then joinRoom with the
 * token. A token that is not Base64 JSON never reaches the signalling server; the room observer
 * gets the SDK's token error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnxRtcTest {

    private inline fun <reified T> observer(crossinline onCall: (String, Array<Any?>) -> Unit): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            onCall(method.name, args ?: emptyArray()); null
        } as T

    @Test
    fun joinRoomWithAnInvalidTokenReportsTheTokenError() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val roomErrors = mutableListOf<JSONObject>()
        val roomObserver = observer<EnxRoomObserver> { name, args -> if (name == "onRoomError") roomErrors.add(args[0] as JSONObject) }
        val rtc = EnxRtc(activity, roomObserver, observer<EnxStreamObserver> { _, _ -> })

        rtc.joinRoom("not a token", JSONObject().put("audio", false).put("video", false).put("data", true), JSONObject(), null)

        // the room connects on its own worker thread and posts the error to the main thread
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (roomErrors.isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals(1, roomErrors.size)
        assertEquals(1161, roomErrors[0].getInt("result"))
        assertEquals("Token validation failed", roomErrors[0].getString("msg"))
    }
}
