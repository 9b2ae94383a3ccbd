/*
 * Checks with Robolectric that MessageAdapter, given one class's data through the user data and
 * ChatHelper, builds a row for the class chat and one for each other person, with their names,
 * last messages, unread badges, dimming and click keys.
 */
package lib.wallstreetenglish.dc.Adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.chat.ChatHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The chat list as the class data joins it: the class chat first, then the teacher and the other
 * students, each with its last message and unread count from ChatHelper; a tap passes the row's key.
 */
@RunWith(RobolectricTestRunner::class)
class MessageAdapterTest {

    /**
     * The viewer is s1, a student, so the rows are the class chat, the teacher and s2. The public
     * chat has one message, the private chat with s2 is keyed by s2, and s1's unread counts cover
     * the class chat and s2 but not the teacher.
     */
    private val classData = """{"data":{"id":"a1","dcAppData":{"rtcServiceProvider":"2",
        "teacher":{"id":"t1","firstName":"Tina","lastName":"Teach","online":false},
        "students":[{"id":"s1","firstName":"Sam","lastName":"Self","online":true},
                    {"id":"s2","firstName":"Ann","lastName":"Other","online":false}],
        "chatData":{"publicChat":[{"recipient":"EVERYONE","sender":{"id":"t1"},"text":"welcome","taggedTo":"","sentOn":1}],
          "privateChat":{"s2":[{"recipient":"s1","sender":{"id":"s2"},"text":"hi Sam","taggedTo":"","sentOn":2}]},
          "notificationCount":{"s1":{"EVERYONE":2,"s2":1}}}}}}"""

    @Test
    fun listsTheClassChatAndEachOtherPersonWithLastMessageAndUnreadCount() {
        val app = RuntimeEnvironment.getApplication() as ApplicationClass
        val userData = app.userDataInstance
        // The viewer's own id, whose entry gets no row.
        userData.userId = "s1"
        userData.setUserData(JSONObject(classData))
        // ChatHelper is fed the same data and viewer so the adapter can read last messages and
        // counts from it.
        ChatHelper.getINSTANCE(app).setChatDataUserData(app, JSONObject(classData), "s1")

        val clicked = ArrayList<String>()
        val adapter = MessageAdapter(app, userData, object : MessageAdapter.OnItemClickListener {
            override fun onClick(type: String) {
                clicked.add(type)
            }
        })
        val parent = FrameLayout(app)
        // One holder per position, each bound and its row view kept.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.itemView
        }
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }

        assertEquals(3, rows.size)
        assertEquals(listOf("Everyone", "Tina Teach", "Ann Other"), rows.map { text(it, R.id.txt_chat_name) })
        // The teacher has no messages, so that row's last message is empty.
        assertEquals(listOf("welcome", "", "hi Sam"), rows.map { text(it, R.id.txt_chat_last_message) })
        assertEquals("2", text(rows[0], R.id.txt_chat_unread))
        // With no unread count the badge is hidden rather than showing 0.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.txt_chat_unread).visibility)
        assertEquals("1", text(rows[2], R.id.txt_chat_unread))
        // the class chat is always open; an offline person's row is greyed out
        assertEquals(1f, rows[0].alpha)
        // s2 is offline in the data, so the row is at half opacity.
        assertEquals(0.5f, rows[2].alpha)

        rows[0].performClick()
        rows[2].performClick()
        // The class chat passes "EVERYONE", a person's row passes that person's id.
        assertEquals(listOf("EVERYONE", "s2"), clicked)
    }
}
