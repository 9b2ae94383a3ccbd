/*
 * Shows a timed first-participant alert whose text changes partway through. On the first show it
 * posts two runnables: at 1500 ms the text becomes a waiting message, and at 3000 ms the
 * notification removes itself. Removal cancels both, so timers from an earlier showing never touch
 * a later one. isShowing guards the layout's add and remove reports.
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

class FirstParticipantNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val rootView: View
    private var textView: TextView? = null
    private var isShowing = false
    override fun isShowing(): Boolean {
        return isShowing
    }

    private val handler = Handler()
    /**
     * Switches the text partway through a showing; it is posted only when the view is first
     * attached.
     */
    private val runnable1 = Runnable { textView?.text = "Please wait other to join…" }
    private val runnable = Runnable { removeNotification(notificationLayout) }

    init {
        val layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater.inflate(R.layout.notification_first_part, null)
        textView = view.findViewById<View>(R.id.txt_alert) as TextView
        val typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        textView?.typeface = typeface
    }

    override fun getView(): View {
        return rootView
    }

    /**
     * The viewGroup argument is ignored; the view is always detached from notificationLayout.
     */
    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, null, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(notificationData: NotificationData?, viewGroup: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            handler.removeCallbacks(runnable1)
            handler.removeCallbacks(runnable)
            if (isShowing) {
                notificationLayout.removeView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            isShowing = false
        } else if (type == ADD) {
            // Each show resets the first message, but the timers are posted only when the view is
            // not already visible. For example, shown at 0 ms and again at 2000 ms, the text
            // returns to the first message, runnable1 has already run, and the view still hides at
            // 3000 ms showing that text.
            textView?.text = "You are the first participant for this class"
            if (!isShowing) {
                notificationLayout.addView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable1, 1500)
                handler.postDelayed(runnable, 3000)
            }
            isShowing = true
        }
    }

    companion object {
        private const val ADD = 0
        private const val REMOVE = 1
        private var firstParticipantNotification: FirstParticipantNotification? = null
        fun removeInstance() {
            firstParticipantNotification = null
        }

        /**
         * Context and layout are used only when no instance exists; removeInstance lets the next
         * call build a fresh one.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): FirstParticipantNotification {
            if (firstParticipantNotification == null) {
                firstParticipantNotification = FirstParticipantNotification(context, notificationLayout)
            }
            return firstParticipantNotification as FirstParticipantNotification
        }
    }
}
