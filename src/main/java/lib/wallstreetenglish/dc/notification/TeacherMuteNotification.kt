/*
 * Shows the teacher-mute banner in a NotificationLayout and hides it 2000 ms after the most recent
 * show request. Show and remove requests go through one synchronized method that adds or removes
 * the view, tells the layout, and tracks visibility. A show while the banner is visible restarts
 * the timer instead of adding the view again. The companion hands out one cached instance until
 * removeInstance clears it.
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

class TeacherMuteNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val notificationView: View
    private var showing = false
    private val textView: TextView
    private val handler: Handler
    private val runnable: Runnable
    private var noUserJoined = 0
    override fun isShowing(): Boolean {
        return showing
    }

    override fun getView(): View {
        return notificationView
    }

    /**
     * The viewGroup argument is not used; the view is always removed from notificationLayout.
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
            if (isShowing) {
                notificationLayout.removeView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            handler.removeCallbacks(runnable)
            showing = false
        } else if (type == ADD) {
            if (!isShowing) {
                notificationLayout.addView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable, 2000)
            } else {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 2000)
            }
            showing = true
        }
    }

    companion object {
        private var teacherMuteNotification: TeacherMuteNotification? = null
        private const val REMOVE = 1
        private const val ADD = 0
        fun removeInstance() {
            teacherMuteNotification = null
        }

        /**
         * Later calls return the cached instance and ignore the arguments until removeInstance
         * clears it.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): TeacherMuteNotification {
            if (teacherMuteNotification == null) {
                teacherMuteNotification = TeacherMuteNotification(context, notificationLayout)
            }
            return teacherMuteNotification as TeacherMuteNotification
        }
    }

    init {
        notificationView = LayoutInflater.from(context).inflate(R.layout.notification_teacher_mute, null)
        textView = notificationView.findViewById<View>(R.id.txt_alert) as TextView
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        // Handler() binds to the constructing thread's Looper, so the timed dismissal runs on that
        // thread.
        handler = Handler()
        // The runnable calls removeNotification, so a timed dismissal takes the same synchronized
        // path as a manual one.
        runnable = Runnable { this@TeacherMuteNotification.removeNotification(notificationLayout) }
    }
}
