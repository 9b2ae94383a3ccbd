/*
 * Stores chat messages and reads them back, to check that the lookups keep each conversation
 * separate. It uses one public message, two private messages between s1 and s2, and one from s1 to
 * s3. The s2–s1 queries return messages sent in either direction.
 */
package lib.wallstreetenglish.dc.androidsqlite

import lib.wallstreetenglish.dc.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseAdapterTest {

    @Test
    fun chatHistoryKeepsPublicAndPrivateConversationsApart() {
        // open() returns the adapter itself, so this chain gives a ready database in the test
        // application's data directory.
        val db = DatabaseAdapter(RuntimeEnvironment.getApplication()).open()
        db.insertMessage(AppConstants.KEY_PUBLIC_CHAT, "s1", "hello all", "t1", 1L)
        db.insertMessage("s1", "s2", "hi s1", "", 2L)
        // Timestamps rise with each insert, so this message at time 3 is the latest of the s1–s2
        // pair.
        db.insertMessage("s2", "s1", "hi s2", "", 3L)
        db.insertMessage("s3", "s1", "to s3", "", 4L)

        assertEquals("hello all", db.getLastMessage(AppConstants.KEY_PUBLIC_CHAT, "s1"))
        assertEquals("t1", db.getLastTaggedUserId(AppConstants.KEY_PUBLIC_CHAT, "s1"))
        // both directions of the s1-s2 conversation, and nothing of the s1-s3 one
        assertEquals("hi s2", db.getLastMessage("s2", "s1"))
        // The count is 2: both s1–s2 messages, and not the s1–s3 one. use closes the cursor.
        assertEquals(2, db.getMessage("s2", "s1").use { it.count })
        // Neither private message carried a tag, so the last tagged id is empty.
        assertEquals("", db.getLastTaggedUserId("s2", "s1"))
    }
}
