/*
 * Shows a banner inflated from notification_teacher_to_return inside a NotificationLayout. The
 * banner shows either its layout text or, in the screen variant, a screen-sharing message. Nothing
 * here schedules a dismissal, so the view stays until removeNotification is called with the
 * ViewGroup that holds it. Add and remove share one synchronized method that keeps the showing
 * flag and tells the layout about each change. The companion caches two separate instances, one
 * per variant, and removeInstance clears both.
 */
package lib.wallstreetenglish.dc.notification

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.wallstreetenglish.dc.R

class TeacherToReturnNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val notificationView: View
    private var showing = false
    private val textView: TextView
    private val runnable: Runnable
    override fun isShowing(): Boolean {
        return showing
    }

    override fun getView(): View {
        return notificationView
    }

    /**
     * Unlike the neighbouring banners, the passed viewGroup is the one the view is removed from,
     * so callers should pass the container it was added to, which is notificationLayout.
     */
    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, viewGroup, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(data: NotificationData?, view: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            if (isShowing) {
                // A null view throws here, but only while the banner is showing; when it is
                // hidden, the flag is just reset.
                view!!.removeView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            showing = false
        } else if (type == ADD) {
            // A repeat show while visible does nothing beyond keeping showing true.
            if (!isShowing) {
                notificationLayout.addView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
            }
            showing = true
        }
    }

    companion object {
        private var teacherToReturnNotification: TeacherToReturnNotification? = null
        private var waitToScreenNotification: TeacherToReturnNotification? = null
        private const val ADD = 0
        private const val REMOVE = 1
        fun removeInstance() {
            teacherToReturnNotification = null
            waitToScreenNotification = null
        }

        fun getInstance(context: Context, notificationLayout: NotificationLayout): TeacherToReturnNotification {
            if (teacherToReturnNotification == null) {
                teacherToReturnNotification = TeacherToReturnNotification(context, notificationLayout)
            }
            return teacherToReturnNotification as TeacherToReturnNotification
        }

        /**
         * The screen text is set only when this instance is first built. It lives on this
         * instance's own view, so the getInstance variant keeps its layout text.
         */
        fun getScreenInstance(context: Context, notificationLayout: NotificationLayout): TeacherToReturnNotification {
            if (waitToScreenNotification == null) {
                waitToScreenNotification = TeacherToReturnNotification(context, notificationLayout)
                waitToScreenNotification!!.textView.text = "Teacher will be sharing the screen now"
            }
            return waitToScreenNotification as TeacherToReturnNotification
        }
    }

    init {
        notificationView = LayoutInflater.from(context).inflate(R.layout.notification_teacher_to_return, null)
        textView = notificationView.findViewById<View>(R.id.txt_alert) as TextView
        // The font is loaded from assets on every construction; if the file is missing,
        // createFromAsset throws and construction fails.
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        runnable = Runnable { this@TeacherToReturnNotification.removeNotification(notificationLayout) }
    }
}
