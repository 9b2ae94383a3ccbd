/*
 * Drives the live class screen under Robolectric. The student signs in through the login screen,
 * the dashboard is built from the intent that login starts, and each test acts on the dashboard's
 * controls or feeds it socket page messages. Each test then checks the bridge's outgoing queue,
 * the views, or a second OpenTok session. device() resets process-wide state and sets up Wi-Fi,
 * permissions and the microphone before each test. leave() disconnects the teacher and then ends
 * the dashboard. Every test calls join() first, because page(), sent() and text() all need the
 * dashboard it returns.
 */
package lib.wallstreetenglish.dc.dashboard

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import java.time.Duration
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.activity.SessionEndActivity
import lib.wallstreetenglish.dc.activity.WelcomeScreenActivity
import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.standin.StandIn
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import org.json.JSONArray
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog

/**
 * The live class on the OpenTok path: user "ben" of stubs/server/data.json signs in to class 50002,
 * which is in progress, and the app opens the dashboard. The socket page runs no JavaScript here, so
 * the test sends what the page would (through the bridge's message queue) and reads what the app
 * sends to it; the teacher is a second OpenTok session with the same session id.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so leave() can end the activity's lifecycle. It is null if a test fails before the
     * dashboard is built.
     */
    private var dashboard: ActivityController<DashboardActivity>? = null
    /**
     * Stays null unless the test calls teacherJoins.
     */
    private var teacher: Session? = null

    /** What the microphone hears: silence, or a voice. */
    @Volatile
    private var voice: Short = 0

    @Before
    fun device() {
        StandIn.wifiOn()
        // Granted before sign-in, so the dashboard gets the camera and microphone without a
        // runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // a new process: no state of the classes earlier tests left open (the OpenTok stand-in's
        // sessions, the app's process-wide flags and video mode) carries over
        Session.Builder(app, "", "").build()
        Flags.reset()
        DashboardActivity.isAudioOnly = DashboardActivity.VideoMode.ALL_VIDEO
        // a phone's microphone gives 10 ms of sound a read, and blocks until it has it
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Byte reads leave the buffer untouched, which is silence, and report it as full.
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = size.also { Thread.sleep(10) }
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(10)
                // Every sample gets the current voice level, so a nonzero voice turns the next
                // read into sound. @Volatile lets this audio thread see the test thread's write.
                data.fill(voice, offset, offset + size)
                return size
            }
        })
    }

    @After
    fun leave() {
        // This is null-safe, so tests that never created a teacher skip it. The teacher leaves
        // before the dashboard is torn down.
        teacher?.disconnect()
        // The lifecycle is ended only for a dashboard that is not already destroyed.
        dashboard?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        // Runs whatever the teardown posted to the main thread before the audio source is removed.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAudioRecord.clearSource()
    }

    /** Ben signs in; the dashboard opens; the socket page loads and reports "connected". */
    private fun join(): DashboardActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_UserName).setText("ben")
        login.findViewById<EditText>(R.id.ed_ActivityId).setText("ben-pass")
        login.findViewById<View>(R.id.btn_Login).performClick()
        var intent: Intent? = null
        // The sign-in answer arrives asynchronously. The started intent is captured inside the
        // condition, so the dashboard is built from exactly that intent and its extras.
        assertTrue(StandIn.waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null })
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        val dash = dashboard!!.get()
        StandIn.wifiOn() // a phone hands the sticky connectivity broadcast to the receiver the dashboard registers
        // No WebView runs the page here, so the bridge's client is told by hand that the page
        // finished loading.
        shadowOf(dash.socketBridge!!).webViewClient.onPageFinished(dash.socketBridge, "page")
        // After "connected", the wait below gives up to 10 for the student's own subscriber to
        // appear, which means the AV session is up.
        page(dash, "connected")
        assertTrue("no AV session", StandIn.waitUntil(10) { dash.selfSubscriber != null })
        return dash
    }

    /** A message from the socket page on its "response" handler. */
    private fun page(dash: DashboardActivity, key: String, data: JSONObject = JSONObject()) {
        // Builds what the queue flush expects: a JSON array with one entry for the "response"
        // handler. That entry's data is itself JSON text holding key and data, so the payload is
        // encoded twice.
        dash.socketBridge!!.flushMessageQueue(JSONArray().put(JSONObject().put("handlerName", "response")
            .put("data", JSONObject().put("key", key).put("data", data).toString())).toString())
        // The app's handlers post UI work to the main thread. Idling runs that work, so asserts
        // made right after see the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The payloads the app sent to the socket page under [handler], oldest first. */
    private fun sent(dash: DashboardActivity, handler: String) = dash.socketBridge!!.messageQueue
        .filter { it.getString("handlerName") == handler }.map { JSONObject(it.optString("data", "{}")) }

    private fun text(dash: DashboardActivity, id: Int) = dash.findViewById<TextView>(id).text.toString()

    /** The teacher joins the class's OpenTok session and publishes; returns the streams she receives. */
    private fun teacherJoins(): List<Stream> {
        // Filled from OpenTok callbacks after this method returns. Callers wait on the list rather
        // than reading it at once.
        val streams = ArrayList<Stream>()
        // Uses the class's session id, so the teacher and the student share one session and
        // receive each other's streams.
        teacher = Session.Builder(app, "46000001", "ot-50002").build().apply {
            setSessionListener(object : Session.SessionListener {
                override fun onConnected(session: Session) {}
                override fun onDisconnected(session: Session) {}
                override fun onStreamReceived(session: Session, stream: Stream) { streams.add(stream) }
                override fun onStreamDropped(session: Session, stream: Stream) { streams.remove(stream) }
                override fun onError(session: Session, error: OpentokError) {}
            })
            connect("teacher-token")
            // The stream is named 2001, which the app treats as the teacher (see the next test).
            publish(Publisher.Builder(app).name("2001").build())
        }
        return streams
    }

    @Test
    fun joiningOpensTheSocketAndTheAvSession() {
        val dash = join()
        // single() fails if a start-up message went out twice. 1002 is the student's id and 50002
        // is the class.
        assertEquals("1002", sent(dash, "openSocket").single().getString("studentId"))
        assertEquals("50002", sent(dash, "openSocket").single().getString("activityId"))
        assertTrue(sent(dash, "micAvailable").single().getBoolean("status"))
        assertTrue(sent(dash, "camAvailable").single().getBoolean("status"))
        assertEquals(1, sent(dash, "joinMe").size)
        // A muteMic status of true means the mic is live. The student joins unmuted by default; in
        // the muted-on-joining test the status is false.
        assertTrue(sent(dash, "muteMic").last().getBoolean("status"))
        assertEquals(View.GONE, dash.findViewById<View>(R.id.no_internet_connection).visibility)
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.linear_bottommenu).visibility)
    }

    @Test
    fun teacherAndStudentSeeAndHearEachOther() {
        val dash = join()
        val received = teacherJoins()
        // The teacher's published stream reaches the student's session and becomes the teacher
        // subscriber.
        assertTrue("no teacher video", StandIn.waitUntil(5) { dash.videoAudioWrapper.teacherSubscriber != null })
        assertTrue("teacher not heard", (dash.videoAudioWrapper.teacherSubscriber as VideoAudioOpentokData).subscriber.subscribeToAudio)
        // The teacher receives exactly one stream, the student's, which is named with the
        // student's id.
        val ben = received.single()
        assertEquals("1002", ben.name)
        assertTrue(ben.hasVideo() && ben.hasAudio())
    }

    @Test
    fun cameraTurnsOffAndOn() {
        val dash = join()
        // The list fills asynchronously, so the test waits on it before single() takes the
        // student's stream.
        val ben = teacherJoins().also { StandIn.waitUntil(5) { it.isNotEmpty() } }.single()
        dash.findViewById<View>(R.id.linear_turn_off).performClick()
        // The teacher's copy of the stream changes after a delay. The wait's result is not checked
        // here; the assert below checks the outcome.
        StandIn.waitUntil(5) { !ben.hasVideo() }
        assertEquals("Turn on", text(dash, R.id.txt_turn_off))
        // A muteCam status of false means the camera is off, matching the "Turn on" label.
        assertEquals(false, sent(dash, "muteCam").last().getBoolean("status"))
        assertTrue(!ben.hasVideo())
        dash.findViewById<View>(R.id.linear_turn_off).performClick()
        StandIn.waitUntil(5) { ben.hasVideo() }
        assertEquals("Turn off", text(dash, R.id.txt_turn_off))
        assertEquals(true, sent(dash, "muteCam").last().getBoolean("status"))
    }

    @Test
    fun mutedOnJoiningThenUnmutedThenMutedByTheTeacher() {
        // Set before join so the preference is already in place when the dashboard starts.
        SharedPreference(app).setMuteOnJoining(true)
        val dash = join()
        val ben = teacherJoins().also { StandIn.waitUntil(5) { it.isNotEmpty() } }.single()
        // The "Unmute" label and a status of false show that the student starts muted.
        assertEquals("Unmute", text(dash, R.id.txt_mute))
        assertEquals(false, sent(dash, "muteMic").last().getBoolean("status"))
        assertTrue(!ben.hasAudio())
        voice = 1000 // Ben speaks while muted: the app reminds him
        assertTrue(StandIn.waitUntil(5) { dash.findViewById<View>(R.id.linear_notify_mute).visibility == View.VISIBLE })

        dash.findViewById<View>(R.id.linear_mute).performClick()
        assertTrue(StandIn.waitUntil(5) { ben.hasAudio() })
        assertEquals("Mute", text(dash, R.id.txt_mute))
        assertEquals(true, sent(dash, "muteMic").last().getBoolean("status"))

        // The teacher's mute targets uid 1002, the student himself. Here status true means muted,
        // the opposite sense of muteMic's status.
        page(dash, "remote:mute-mic", JSONObject().put("uid", "1002").put("status", true))
        assertTrue(StandIn.waitUntil(5) { !ben.hasAudio() })
        assertEquals("Muted", text(dash, R.id.txt_mute))
        assertEquals(false, dash.userData!!.isAudioOn) // what a rejoin starts with
        dash.findViewById<View>(R.id.linear_mute).performClick() // refused while the teacher mutes
        assertEquals("Muted", text(dash, R.id.txt_mute))

        // Lifting the teacher's mute brings the mic back, because the student had unmuted before
        // the teacher muted him.
        page(dash, "remote:mute-mic", JSONObject().put("uid", "1002").put("status", false))
        assertTrue(StandIn.waitUntil(5) { ben.hasAudio() })
        assertEquals("Mute", text(dash, R.id.txt_mute))
        assertEquals(true, dash.userData!!.isAudioOn)
    }

    @Test
    fun handIsRaisedAndLoweredByTheTeacher() {
        val dash = join()
        val hand = dash.findViewById<View>(R.id.img_hand_rise)
        hand.performClick()
        assertEquals(true, sent(dash, "handrise").last().getBoolean("status"))
        // The hand's state is read from its content description, which changes with each state.
        assertEquals("hand_rise_true", hand.contentDescription)
        // A handrise:update for this user with status false lowers the hand, as the teacher would.
        page(dash, "handrise:update", JSONObject().put("userId", "1002").put("status", false))
        assertEquals("hand_rise_false", hand.contentDescription)
    }

    private fun network(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Going offline clears the active network and sends the connectivity broadcast as sticky,
        // so receivers registered later still get it. The looper is then idled so the dashboard
        // has handled the broadcast before the caller asserts.
        if (connected) StandIn.wifiOn() else {
            shadowOf(cm).setActiveNetworkInfo(null)
            app.sendStickyBroadcast(Intent(CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun offlineShowsTheOverlayAndTheClassResumesWhenBackOnline() {
        val dash = join()
        val overlay = dash.findViewById<View>(R.id.no_internet_connection)
        network(false)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.GONE, dash.findViewById<View>(R.id.linear_bottommenu).visibility)
        // Losing the network sends endPrimus to the page and closes the AV session.
        assertTrue(sent(dash, "endPrimus").isNotEmpty())
        assertTrue(!dash.videoAudioWrapper.isSession)

        // Compared with the bridge's client later: a different client shows that the page was
        // reloaded.
        val client = shadowOf(dash.socketBridge!!).webViewClient
        network(true)
        // the app signs in to the class again, then reloads the socket page, which connects
        assertTrue(StandIn.waitUntil { shadowOf(dash.socketBridge!!).webViewClient !== client })
        // The reloaded page reports that it finished, and openSocket goes out a second time.
        shadowOf(dash.socketBridge!!).webViewClient.onPageFinished(dash.socketBridge, "page")
        assertEquals(2, sent(dash, "openSocket").size)
        page(dash, "connected")
        // The overlay hides only once the class is running again. That takes several round trips,
        // hence the longer wait.
        assertTrue(StandIn.waitUntil(10) { overlay.visibility == View.GONE })
        assertTrue(dash.videoAudioWrapper.isSession)
    }

    @Test
    fun expelledStudentIsSentToTheWelcomeScreen() {
        val dash = join()
        // The expulsion targets id 1002, the student himself. The app answers with a dialog, and
        // its allow button leads on.
        page(dash, "user:expel", JSONObject().put("id", "1002"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.allow).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WelcomeScreenActivity::class.java.name, next.component!!.className)
        // The welcome screen gets the expelled flag as an extra.
        assertTrue(next.getBooleanExtra(WelcomeScreenHelper.STUDENT_EXPELLED, false))
        assertTrue(dash.isFinishing)
    }

    @Test
    fun classEndOpensTheSessionEndScreen() {
        val dash = join()
        // Read as seconds. Advancing the main looper's clock one second past it fires the end of
        // class; for example, with 300 left, idleFor runs 301 s of posted work.
        val left = dash.userData!!.remainTimeLeft
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 1L))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SessionEndActivity::class.java.name, next.component!!.className)
        assertTrue(dash.isFinishing)
    }

    @Test
    fun awayWhileTheAppIsInTheBackground() {
        val dash = join()
        // Pausing sends user:away with isAway true, and resuming sends another with false. last()
        // reads the newest of them.
        dashboard!!.pause()
        assertEquals(true, sent(dash, "user:away").last().getBoolean("isAway"))
        dashboard!!.resume()
        assertEquals(false, sent(dash, "user:away").last().getBoolean("isAway"))
    }
}
