/*
 * Shows a mobile-data alert that removes itself 10000 ms after it first becomes visible. Repeated
 * show calls while visible change nothing and do not extend that time, and removal cancels the
 * pending timer. Unlike the other notifications here, its companion has no removeInstance. Instead
 * it rebuilds the shared instance whenever a different layout is passed.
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

class MobileDataNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val rootView: View
    private val textView: TextView
    private var isShowing = false
    override fun isShowing(): Boolean {
        return isShowing
    }

    private val handler = Handler()
    /**
     * Runs on the handler's thread after the delay and detaches the view from notificationLayout,
     * the same as a manual removal.
     */
    private val runnable = Runnable { removeNotification(notificationLayout) }

    init {
        val layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater.inflate(R.layout.notification_mobile_data, null)
        textView = view.findViewById(R.id.txt_alert)
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
    }

    override fun getView(): View {
        return rootView
    }

    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, null, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(notificationData: NotificationData?, viewGroup: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            handler.removeCallbacks(runnable)
            // Reports to the layout only when the view was attached, so each ADD report is matched
            // by at most one REMOVE.
            if (isShowing) {
                notificationLayout.removeView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            isShowing = false
        } else if (type == ADD) {
            if (!isShowing) {
                // The text is set before the view is attached; notificationData is not read.
                textView.text = "You are connected to mobile data!"
                notificationLayout.addView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable, 10000)
            }
            isShowing = true
        }
    }

    companion object {
        private var mobileDataNotification: MobileDataNotification? = null
        private const val ADD = 0
        private const val REMOVE = 1
        /**
         * The instance is kept until a call passes a different layout, which replaces it.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): MobileDataNotification {
            // Layouts are compared by identity, so an equal but distinct layout object still
            // creates a new instance; a replaced instance keeps any timer already posted on its
            // own handler.
            if (mobileDataNotification == null || mobileDataNotification?.notificationLayout !== notificationLayout) {
                mobileDataNotification = MobileDataNotification(context, notificationLayout)
            }
            return mobileDataNotification as MobileDataNotification
        }
    }
}
