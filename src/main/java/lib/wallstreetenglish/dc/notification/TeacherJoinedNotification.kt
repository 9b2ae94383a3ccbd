/*
 * Shows a fixed "Teacher Joined" banner inside a NotificationLayout and takes it away again 2000
 * ms later. Both showNotification and removeNotification go through one synchronized method. That
 * method adds or removes the inflated view, reports each change to the layout with
 * NotificationLayout.ADD or REMOVE, and keeps the showing flag. The companion keeps one cached
 * instance until removeInstance clears it.
 */
package lib.wallstreetenglish.dc.notification

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.wallstreetenglish.dc.R

class TeacherJoinedNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val notificationView: View
    private var showing = false
    private val textView: TextView
    private val handler: Handler
    private val runnable: Runnable
    override fun isShowing(): Boolean {
        return showing
    }

    override fun getView(): View {
        return notificationView
    }

    /**
     * The viewGroup argument is not used; removal always targets the notificationLayout given at
     * construction.
     */
    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, null, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(data: NotificationData?, view: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            // Every removal cancels the queued dismiss, so a timer from this showing cannot run
            // after a manual removal.
            handler.removeCallbacks(runnable)
            if (isShowing) {
                notificationLayout.removeView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            showing = false
        } else if (type == ADD) {
            // A repeat show while visible changes nothing, so the text, the view and the running
            // 2000 ms countdown all stay as they are.
            if (!isShowing) {
                textView.text = "Teacher Joined"
                notificationLayout.addView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable, 2000)
            }
            showing = true
        }
    }

    companion object {
        private var teacherJoinedNotification: TeacherJoinedNotification? = null
        private const val REMOVE = 1
        private const val ADD = 0
        fun removeInstance() {
            teacherJoinedNotification = null
        }

        /**
         * Later calls return the cached instance and ignore the context and layout passed in, so
         * removeInstance must run first to bind to a new layout.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): TeacherJoinedNotification {
            if (teacherJoinedNotification == null) {
                teacherJoinedNotification = TeacherJoinedNotification(context, notificationLayout)
            }
            return teacherJoinedNotification as TeacherJoinedNotification
        }
    }

    init {
        notificationView = LayoutInflater.from(context).inflate(R.layout.notification_user_joined, null)
        textView = notificationView.findViewById<View>(R.id.txt_alert) as TextView
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        // Handler() binds to the Looper of the constructing thread, so the instance must be built
        // on a thread with a Looper, and the dismiss runs on that thread.
        handler = Handler()
        runnable = Runnable { this@TeacherJoinedNotification.removeNotification(notificationLayout) }
    }
}
