/*
 * Plays a student's live class under Robolectric, one scenario per test: chat, the whiteboard and
 * slides, screen share, following the teacher's screen, breakout rooms and join banners. Each test
 * gets the class screen from InClass.classScreen and feeds it socket page messages with page. It
 * then checks the shown fragment, views, banners and helper singletons, or reads the messages the
 * app sent to the page with sent. When the teacher must act on the AV side, a second OpenTok
 * session joins with the class's session id.
 */
package lib.wallstreetenglish.dc.inclass

import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.opentok.VideoAudioOpentokData
import lib.wallstreetenglish.dc.androidsqlite.DatabaseAdapter
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.chat.ChatAutoCompleteEditText
import lib.wallstreetenglish.dc.chat.ChatHelper
import lib.wallstreetenglish.dc.fragment.ChatFragment
import lib.wallstreetenglish.dc.fragment.ChatListFragment
import lib.wallstreetenglish.dc.fragment.ScreenShareFragment
import lib.wallstreetenglish.dc.fragment.VideoTwoFragment
import lib.wallstreetenglish.dc.fragment.WhiteboardFragment
import lib.wallstreetenglish.dc.inclass.InClass.banners
import lib.wallstreetenglish.dc.inclass.InClass.page
import lib.wallstreetenglish.dc.inclass.InClass.screen
import lib.wallstreetenglish.dc.inclass.InClass.sent
import lib.wallstreetenglish.dc.notification.NotificationData
import lib.wallstreetenglish.dc.standin.StandIn
import lib.wallstreetenglish.dc.utils.SwitchFragmentManager
import lib.wallstreetenglish.dc.utils.pinchzoom.ZoomLayout
import lib.wallstreetenglish.dc.webservices.APIconstants
import lib.wallstreetenglish.dc.whiteboard.PptView
import lib.wallstreetenglish.dc.whiteboard.WhiteboardHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Ben's live class (stubs/server/data.json class 50002), driven by the teacher's socket page messages. */
@RunWith(RobolectricTestRunner::class)
class InClassTest {

    /** The class screen closes after each test, as on a phone, so the next test's class starts afresh. */
    @After
    fun close() = StandIn.closeAll()

    /**
     * Builds a textChat signal payload from sender 2001 with no tag and a fixed time of 5. The
     * recipient is EVERYONE for the class chat or a user id for a private message.
     */
    private fun chat(recipient: String, text: String) = JSONObject().put("recipient", recipient)
        .put("sender", JSONObject().put("id", "2001")).put("text", text).put("taggedTo", "").put("sentOn", 5L).toString()

    @Test
    fun chatPublicAndPrivateWithTheTeacher() {
        val dashboard = InClass.classScreen()
        val app = RuntimeEnvironment.getApplication()
        // the teacher is in the class: online on the socket, with a stream and signals on the AV session
        val heard = ArrayList<String>()
        // Uses the class's session id, so the teacher shares the student's AV session and can
        // exchange signals with it.
        val teacher = Session.Builder(app, "46000001", "ot-50002").build()
        // Records the data of every signal this session receives, including the student's replies.
        teacher.setSignalListener { _, _, data, _ -> heard.add(data!!) }
        teacher.connect("T1==teacher")
        teacher.publish(Publisher.Builder(app).name("2001").build())
        // The page reports the teacher online. The @ suggestions below offer her.
        page(dashboard, "user:joined", """{"userId":"2001"}""")
        teacher.sendSignal("textChat", chat("EVERYONE", "hello class"))
        // The condition never holds, so the call only gives the signal time to arrive; its result
        // is ignored.
        StandIn.waitUntil(2) { false }
        val chats = ChatHelper.getINSTANCE(dashboard)
        // Counts are kept per conversation key, EVERYONE for the class chat.
        assertEquals(1, chats.notificationCount("EVERYONE"))
        assertTrue("You have a new message" in banners(dashboard))
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.view_noti_chat).visibility)

        dashboard.findViewById<View>(R.id.linear_chats).performClick()
        StandIn.waitUntil(2) { false }
        val list = screen(dashboard) as ChatListFragment
        // Row 0 of the list opens the class chat, as the cast below requires.
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StandIn.waitUntil(2) { false }
        val everyone = screen(dashboard) as ChatFragment
        // Opening the chat clears its count, and the app tells the page the new count, 0.
        assertEquals(0, chats.notificationCount("EVERYONE"))
        assertEquals(0, sent(dashboard, "chat:notification").last().getJSONObject("chatData").getInt("notificationCount"))
        // "@" offers the people in the class; the picked one is tagged
        val field = everyone.requireView().findViewById<ChatAutoCompleteEditText>(R.id.editTxtMessage)
        field.setText("@")
        // Typing "@" fills the suggestions with people in the class. The teacher comes first, with
        // a trailing space.
        assertEquals("@Teacher ", field.adapter.getItem(0))
        field.onItemClickListener.onItemClick(null, null, 0, 0) // the tap on the offered name
        // Appended after the picked name, so the message becomes "@Teacher thanks".
        field.append("thanks")
        everyone.requireView().findViewById<View>(R.id.send).performClick()
        StandIn.waitUntil(2) { false }
        val publicMessage = sent(dashboard, "chat:public").last().getJSONObject("chatData")
        assertEquals("@Teacher thanks", publicMessage.getString("text"))
        // The tag holds the teacher's id, 2001, taken from the picked name.
        assertEquals("2001", publicMessage.getString("taggedTo"))
        // The same message also goes out as an AV signal, which the teacher's session receives.
        assertTrue(heard.any { JSONObject(it).getString("text") == "@Teacher thanks" })
        // Two rows: the teacher's hello and the student's reply.
        assertEquals(2, everyone.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // a private message while the class chat is open is counted for the teacher's row; the reply goes to him alone
        teacher.sendSignal("textChat", chat("1002", "see me"))
        StandIn.waitUntil(2) { false }
        // The private message is counted under the sender's id, not under EVERYONE.
        assertEquals(1, chats.notificationCount("2001"))
        // Opens the one-to-one chat with 2001 directly, without going through the list.
        SwitchFragmentManager.getInstance().individualChat(dashboard, R.id.frame_container, "2001", dashboard.supportFragmentManager)
        StandIn.waitUntil(2) { false }
        val toTeacher = screen(dashboard) as ChatFragment
        toTeacher.requireView().findViewById<EditText>(R.id.editTxtMessage).setText("coming")
        toTeacher.requireView().findViewById<View>(R.id.send).performClick()
        StandIn.waitUntil(2) { false }
        // The reply's recipient is the teacher alone.
        assertEquals("2001", sent(dashboard, "chat:private").last().getJSONObject("chatData").getString("recipient"))
        assertTrue(heard.any { JSONObject(it).getString("text") == "coming" })
    }

    @Test
    fun whiteboardTakesTheTeachersBoardsAndAnnotations() {
        val dashboard = InClass.classScreen()
        // id = true adds a message id to the change-screen message.
        page(dashboard, "change-screen", """{"screen":"whiteboard"}""", id = true)
        assertTrue(screen(dashboard) is WhiteboardFragment)
        // the whiteboard's own store (a later test's data dir differs from the one it opened first)
        val store = WhiteboardHelper::class.java.getDeclaredField("databaseAdapter").apply { isAccessible = true }
        // The static field is read on each call and counts what is stored for the board the helper
        // has open. For example, it is 1 after this add, and 0 on a new board.
        val annotations = { (store.get(null) as DatabaseAdapter).getAllAnnotationWhiteboard(WhiteboardHelper.whiteboardData!!.id).length() }
        page(dashboard, "wb:add-annotation", """{"annotation":{"index":0,"tool":"line","color":"rgb(255,0,0)",
            "size":2,"ow":800,"x1":10,"y1":10,"x2":200,"y2":120}}""")
        // One stored annotation for board 0.
        assertEquals(1, annotations())
        // two fingers spread on the board zoom it in; a new board starts unzoomed
        val zoom = dashboard.findViewById<ZoomLayout>(R.id.zoomLayout)
        pinch(zoom)
        // The spread below scales the board's content past 1.1.
        assertTrue(zoom.getChildAt(0).scaleX > 1.1f)
        page(dashboard, "wb:add-board")
        // A new board resets the scale to exactly 1. It becomes board index 1, with no
        // annotations.
        assertEquals(1f, zoom.getChildAt(0).scaleX)
        assertEquals(1, WhiteboardHelper.whiteboardPosition)
        assertEquals(0, annotations())
        // Reopening board 0 brings back its one stored annotation.
        page(dashboard, "wb:open-board", """{"index":0}""")
        assertEquals(1, annotations())
        // The annotation to remove is given by its index, 0.
        page(dashboard, "wb:remove-annotation", """{"annotation":0}""")
        assertEquals(0, annotations())

        // a slide deck: the slides page loads it, and follows the teacher to slide 2, step 1
        val slides = dashboard.findViewById<PptView>(R.id.web_video_ppt_view)
        // The slides WebView's client is told its page finished as PPT_URL, so commands for the
        // deck go to its queue.
        shadowOf(slides).webViewClient.onPageFinished(slides, APIconstants.PPT_URL)
        // Reads the newest message queued for the slides page as the handler name, a space, then
        // the data.
        val toSlides = { slides.messageQueue.last().let { it.getString("handlerName") + " " + it.getString("data") } }
        page(dashboard, "wb:import-file", """{"type":"ISPRING","url":"https://assets.learning.example/deck1"}""")
        // Indexes are sent as strings, and the URL's slashes are escaped as JSONObject.toString
        // writes them.
        assertEquals("""loadPPT {"url":"https:\/\/assets.learning.example\/deck1","index":"0","currentStepIndex":"0"}""", toSlides())
        // The page's pptLoaded message sets isPptLoaded.
        slides.flushMessageQueue("""[{"handlerName":"pptLoaded","data":"{}"}]""")
        assertTrue(WhiteboardHelper.isPptLoaded)
        page(dashboard, "wb:ppt-action", """{"slide":2,"stepIndex":1}""")
        assertEquals("""goToSlide {"index":"2","stepIndex":"1"}""", toSlides())
        // The page reports slide 2 and step 1 back, and that report sets the board's current
        // slide.
        slides.flushMessageQueue("""[{"handlerName":"slideIndex","data":"2"},{"handlerName":"stepIndex","data":"1"}]""")
        assertEquals(2, WhiteboardHelper.whiteboardData!!.currentSlide)
    }

    private fun pinch(view: View) {
        // Event times advance 20 ms per event: 0, 20, 40 and so on.
        var time = 0L
        // Builds and dispatches a touch with one pointer per x value, all at y 100, where each
        // pointer's id is its index.
        fun touch(action: Int, vararg x: Float) = MotionEvent.obtain(0, time++ * 20, action, x.size,
            Array(x.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(x.size) { i -> MotionEvent.PointerCoords().apply { this.x = x[i]; y = 100f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0).also { view.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, 140f)
        // The second finger goes down; its pointer index 1 is shifted into the action's index
        // bits.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140f, 160f)
        // Ten moves spread the fingers 10 px each way per step. The gap grows from 20 px (140 to
        // 160) to 220 px (40 to 260).
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 140f - 10 * step, 160f + 10 * step)
    }

    @Test
    fun screenShareShowsTheTeachersScreenAndDisablesPeople() {
        val dashboard = InClass.classScreen()
        page(dashboard, "change-screen", """{"screen":"screenshare"}""", id = true)
        val share = screen(dashboard) as ScreenShareFragment
        // A color filter on the people icon marks that control as disabled during screen share.
        assertNotNull(dashboard.findViewById<android.widget.ImageView>(R.id.img_people).colorFilter)
        // Before the teacher joins, the only banner says she will be back soon.
        assertEquals(listOf("The teacher will be back soon"), banners(dashboard))
        page(dashboard, "user:joined", """{"userId":"2001"}""")
        // When she joins, that banner is replaced by the screen-share notice.
        assertTrue("Teacher will be sharing the screen now" in banners(dashboard))
        assertTrue("The teacher will be back soon" !in banners(dashboard))

        // she shares her screen: a screen-type stream on the class's AV session, then stops
        val app = RuntimeEnvironment.getApplication()
        val teacher = Session.Builder(app, "46000001", "ot-50002").build()
        teacher.connect("T1==teacher")
        val shared = Publisher.Builder(app).name("screen").build()
        // The screen video type marks this stream as a shared screen rather than a camera.
        shared.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen)
        teacher.publish(shared)
        val container = share.requireView().findViewById<ViewGroup>(R.id.screen_container)
        // Once the app subscribes, it puts the shared screen's view in the fragment's container.
        assertTrue(StandIn.waitUntil(5) { container.childCount == 1 })
        // The app's screen-share subscriber is on exactly the stream the teacher published.
        assertEquals(shared.stream!!.streamId, (dashboard.videoAudioWrapper.screenshare as VideoAudioOpentokData).subscriber.stream!!.streamId)
        assertSame(dashboard.videoAudioWrapper.screenshare!!.view, container.getChildAt(0))
        teacher.unpublish(shared)
        // Dropping the stream clears screenshare and empties the container.
        assertTrue(StandIn.waitUntil(5) { dashboard.videoAudioWrapper.screenshare == null && container.childCount == 0 })
    }

    @Test
    fun followsTheTeachersScreenButKeepsChatOpen() {
        val dashboard = InClass.classScreen()
        // The class opens on the video view.
        assertTrue(screen(dashboard) is VideoTwoFragment)
        page(dashboard, "change-screen", """{"screen":"whiteboard"}""", id = true)
        assertTrue(screen(dashboard) is WhiteboardFragment)
        // The chat list is opened over the whiteboard.
        dashboard.findViewById<View>(R.id.linear_chats).performClick()
        StandIn.waitUntil(1) { false }
        page(dashboard, "change-screen", """{"screen":"avchat"}""", id = true)
        // The teacher moved the class to the video screen, but the open chat stays in front.
        assertTrue(screen(dashboard) is ChatListFragment)
        dashboard.findViewById<View>(R.id.linear_chats).performClick()
        StandIn.waitUntil(1) { false }
        // Closing the chat shows the teacher's latest choice, the video view, not the whiteboard
        // it was opened over. On failure, the message names the fragment shown.
        assertTrue(screen(dashboard).toString(), screen(dashboard) is VideoTwoFragment)
    }

    @Test
    fun breakoutRoomPutsBenWithCarlaOnTheWhiteboard() {
        val dashboard = InClass.classScreen()
        val breakout = BreakOutHelper.getInstance()
        page(dashboard, "change-screen", """{"screen":"whiteboard"}""", id = true)
        page(dashboard, "breakout:add-user", """{"user":"1002","room":1}""")
        // The student 1002 and user 1003 are both placed in room 1 before the start.
        page(dashboard, "breakout:add-user", """{"user":"1003","room":1}""")
        page(dashboard, "breakout:start", """{"timeSlot":5}""")
        assertEquals(BreakOutHelper.BreakoutCategory.IN_BREAKOUT_ROOM, breakout.getBreakoutCategory())
        val room = dashboard.findViewById<View>(R.id.breakout_container)
        assertEquals(View.VISIBLE, room.visibility)
        // The room's tile shows the room mate as the texts CD and Carla.
        assertEquals(listOf("CD", "Carla"), StandIn.texts(dashboard.findViewById(R.id.video3)))
        page(dashboard, "breakout:stop")
        // Stopping returns the student to no breakout and hides the room.
        assertEquals(BreakOutHelper.BreakoutCategory.NO_BREAKOUT, breakout.getBreakoutCategory())
        assertEquals(View.GONE, room.visibility)
    }

    @Test
    fun bannersTellWhoJoined() {
        val dashboard = InClass.classScreen()
        page(dashboard, "user:joined", """{"userId":"2001"}""")
        // One joined banner is shown per user, in arrival order, whether or not joinedTime is
        // given.
        page(dashboard, "user:joined", """{"userId":"1003","joinedTime":1}""")
        assertEquals(listOf("Teacher Joined", "Carla Joined"), banners(dashboard))
        // a third banner waits for a free place
        page(dashboard, "reconnected")
        // The waiting notice is of the LOWINTERNET type, and it is the only one queued.
        assertEquals(NotificationData.Type.LOWINTERNET, dashboard.notificationLayout!!.notificationQueue.single().type)
    }
}
