package lib.wallstreetenglish.dc.notification

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import lib.wallstreetenglish.dc.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * In-class banners: at most two show at once, a third waits in the queue until one is removed,
 * and the timed ones hide themselves.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationLayoutTest {

    @Test
    fun bannersShowTwoAtATimeQueueTheRestAndHide() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val layout = NotificationLayout(activity)

        layout.addNotification(NotificationData.Type.MOBILE_DATA)
        layout.addNotification(NotificationData.Type.TEACHER_MUTE)
        layout.addNotification(NotificationData.Type.LOWINTERNET)
        assertEquals(2, layout.childCount)
        assertEquals("You are connected to mobile data!",
            layout.getChildAt(0).findViewById<TextView>(R.id.txt_alert).text.toString())
        assertEquals(1, layout.notificationQueue.size)

        // removing one lets the queued banner in
        layout.removeNotification(NotificationData.Type.MOBILE_DATA)
        assertEquals(2, layout.childCount)
        assertEquals(0, layout.notificationQueue.size)

        // the mute banner hides itself after two seconds
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, layout.childCount)
        assertEquals(1, layout.notificationShowing)
    }
}
