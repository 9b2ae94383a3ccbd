/*
 * Shows a fixed slow-connection alert for 5000 ms from the moment it first becomes visible. The
 * synchronized removeAddNotification attaches the view to notificationLayout only when it is
 * hidden. Further show calls while visible neither update the text nor extend the timer. Removal
 * does not cancel the pending runnable; it is cancelled instead just before a new one is posted.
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

class LowInternetNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val rootView: View
    private val textView: TextView
    private var isShowing = false
    override fun isShowing(): Boolean {
        return isShowing
    }

    private val handler = Handler()
    private val runnable = Runnable { removeNotification(notificationLayout) }

    init {
        val layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater.inflate(R.layout.notification_low_internet, null)
        textView = view.findViewById(R.id.txt_alert)
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
    }

    override fun getView(): View {
        return rootView
    }

    /**
     * The viewGroup argument is ignored; the view is detached from notificationLayout.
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
            // A leftover timer firing after a manual removal lands here with isShowing false, so
            // it only clears the flag.
            if (isShowing) {
                notificationLayout.removeView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            isShowing = false
        } else if (type == ADD) {
            if (!isShowing) {
                textView.text = "Your internet connection is slow"
                notificationLayout.addView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                // Dropping the earlier timer matters after a manual removal. If the view is
                // removed at 1000 ms and shown again at 2000 ms, the old timer is cancelled and
                // the view hides at 7000 ms instead of 5000 ms.
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 5000)
            }
            isShowing = true
        }
    }

    companion object {
        private var lowInternetNotification: LowInternetNotification? = null
        private const val ADD = 0
        private const val REMOVE = 1
        /**
         * Context and layout are used only on first creation; removeInstance clears the cached
         * instance.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): LowInternetNotification {
            if (lowInternetNotification == null) {
                lowInternetNotification = LowInternetNotification(context, notificationLayout)
            }
            return lowInternetNotification as LowInternetNotification
        }

        fun removeInstance() {
            lowInternetNotification = null
        }
    }
}
